/*
 * Holds one world-record row as raw text read from the score XML.
 */
package com.jallarix.worldwintergames2018;

public class Score {

    public String eventtype;
    public String name;
    public String score;
    public String country;
    public String date;
    public String slope;
    public String goodlow;
}
