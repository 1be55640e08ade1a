/*
 * Shows the result of the event just played along with the world records for the chosen event and
 * slope. onCreate reads the run's distance, time, disqualification flag, country and event from
 * ConnectBuffer and formats the player's result. It posts that result with ScoresPostTask unless
 * the run counts as disqualified. DownloadXmlTask then fetches the record table as XML in the
 * background, and its onPostExecute parses it on the UI thread through parseXML into Score
 * objects. updateList replaces the placeholder with a header and one formatted line per record,
 * and getGoodLow decides both the display format and the goodlow query value.
 */
package com.jallarix.worldwintergames2018;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ScoresActivity extends Activity {

    ListView listView ;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scores);

        // A single placeholder row shown until updateList replaces the adapter; it stays if the
        // download or the parse fails.
        String[] listContent = new String[] {
                "  World Records loading..."
        };

        listView = (ListView) findViewById(R.id.listViewScores);
        listView.setClickable(true);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listContent);
        // Alpha 128 of 255 gives a roughly half-transparent dark background.
        listView.setBackgroundColor(Color.argb(128, 1, 1, 1));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v,
                                    int position, long id) {

                SoundWork.PlaySound(SoundWork.Sounds.sound_theme);

                // The clicked position is stored as chosen_slope; once updateList has run,
                // position 0 is the header and record n sits at position n.
                ConnectBuffer.setValue(GameData.chosen_slope, position);
                ConnectBuffer.SaveConnect();

                finish();
            } // OnItemClick
        });

        int dq = ConnectBuffer.getValue(GameData.game_dq);
        int idistance = ConnectBuffer.getValue(GameData.game_jump_distance);
        int imsec = ConnectBuffer.getValue(GameData.game_mseconds);

        // A run with neither a distance nor a time above zero, for example both 0, is forced to
        // count as disqualified, so nothing is posted.
        if ( idistance<1 && imsec<1 ) dq = 1;

        if ( dq==0 ) {
            SoundWork.PlaySound(SoundWork.Sounds.sound_ohh);
            ScoresPostTask task = new ScoresPostTask();

            task.execute();
        }
        else
        {
            SoundWork.PlaySound(SoundWork.Sounds.sound_dq);
        }

        TextView tv;
        // icountry must be a valid index into country_names, or this throws.
        int icountry = ConnectBuffer.getValue(GameData.chosen_country);
        String country = ConnectBuffer.country_names[icountry];

        String resultsText="";
        int event = ConnectBuffer.getValue(GameData.chosen_event);

        if ( getGoodLow(event)==1 )
        {
            // Timed events store milliseconds: 83456 becomes 83.456 and shows as "83.456s" above
            // the country, and the default locale may print a decimal comma.
            double seconds = imsec/1000.0;
            resultsText = String.format(Locale.getDefault(), "%.3fs\n%s", seconds, country);
        }
        else
        {
            // Distances and points are stored in thousandths: 125500 shows as "125.50 m" for ski
            // jumps and as "125.50" for the other distance or points events.
            float fdistance = idistance/1000f;
            if ( event == Events.EVENT_SKI_JUMP_M.getIndex() ||
                 event == Events.EVENT_SKI_JUMP_W.getIndex() )
            {
                resultsText = String.format(Locale.getDefault(), "%3.2f m\n%s", fdistance, country);
            }
            else
            {
                resultsText = String.format(Locale.getDefault(), "%3.2f\n%s", fdistance, country);
            }
        }

        tv = (TextView) findViewById(R.id.textViewResults);
        tv.setText(resultsText);

        // The record list is fetched whether or not the run was disqualified.
        new DownloadXmlTask().execute();

        Button button = (Button) findViewById(R.id.buttonDone);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                finish();
            } // OnClick
        });
    } // OnCreate

    /**
     * Fetches the record XML for the current event, slope and goodlow off the UI thread and hands
     * the text to the parser when it finishes.
     */
    private class DownloadXmlTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            String result;

            try {
                InputStream is = null;

                String myurl =
                        "http://highscores.example/scores/wintergames2018android/get_highscore.php";

                try {
                    int event = ConnectBuffer.getValue(GameData.chosen_event);
                    int slope = ConnectBuffer.getValue(GameData.chosen_slope);
                    int goodlow = getGoodLow(event);
                    // Example: event 16, slope 3 and goodlow 0 produce
                    // "...get_highscore.php?eventtype=16&slope=3&goodlow=0".
                    String queryUrl = String.format("%s?eventtype=%d&slope=%d&goodlow=%d", myurl,
                            event, slope, goodlow);
                    URL url = new URL(queryUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A read stalling past 10 s or a connect past 15 s throws a timeout, which is
                    // an IOException and lands in the handler below.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // Starts the query
                    conn.connect();

                    is = conn.getInputStream();

                    BufferedReader r = new BufferedReader(new InputStreamReader(is));

                    StringBuilder total = new StringBuilder();
                    // readLine strips line breaks, so the lines are joined with nothing between
                    // them.
                    for (String line; (line = r.readLine()) != null; ) {
                        total.append(line);
                    }

                    result = total.toString();

                } finally {
                    // The stream is closed even when reading fails, and the outer catch then sets
                    // the error text.
                    if (is != null) {
                        is.close();
                    }
                }

            } catch (IOException e) {
                // This text is not XML, yet it still goes to onPostExecute and the parser like a
                // real reply.
                result = "xml download error";
            }

            return result;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(final String result) {
            // Runs on the UI thread, which lets parseXML's call to updateList set the adapter
            // directly; parse errors are only printed and leave the list as it was.
            try {
                XmlPullParserFactory pullParserFactory;
                pullParserFactory = XmlPullParserFactory.newInstance();

                XmlPullParser parser = pullParserFactory.newPullParser();

                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(new StringReader(result));

                parseXML(parser);

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } // onPostExecute

    } // DownloadXmlTask

    /**
     * Walks the pull events once: each row start tag makes a new Score, child tags inside it fill
     * the matching field, and each row end tag appends it. The finished list goes to updateList.
     */
    private void parseXML(XmlPullParser myParser) throws XmlPullParserException, IOException {
        int event;
        ArrayList<Score> scorelist=null;

        Score currentScore = null;

        // The first event is START_DOCUMENT, so scorelist exists before any row end tag adds to
        // it.
        event = myParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // getName is null for text events, but name is only read for start and end tags.
            String name = myParser.getName();
            switch (event){
                case XmlPullParser.START_DOCUMENT:
                    scorelist = new ArrayList<Score>();
                    break;
                case XmlPullParser.START_TAG:
                    // Tags before the first row are ignored because currentScore is still null;
                    // any child tag not matched below is skipped and its field stays null.
                    if(name.equals("row")){
                        currentScore = new Score();
                    } else if ( currentScore!=null )
                    {
                        if(name.equals("eventtype")){
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() call moves past it.
                            currentScore.eventtype = myParser.nextText();
                        } else if(name.equals("name")){
                            currentScore.name = myParser.nextText();
                        } else if(name.equals("date")){
                            currentScore.date = myParser.nextText();
                        } else if(name.equals("score")){
                            currentScore.score = myParser.nextText();
                        } else if(name.equals("country")){
                            currentScore.country = myParser.nextText();
                        } else if(name.equals("slope")){
                            currentScore.slope = myParser.nextText();
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // End tags match "row" ignoring case, while start tags need the exact
                    // lower-case name.
                    if(name.equalsIgnoreCase("row")){
                        if (currentScore!=null) {
                            scorelist.add(currentScore);
                        }
                    }
                    break;
            } // switch
            event = myParser.next();
        } // while
        updateList(scorelist);
    } // parseXML

    /**
     * Builds the display rows: a header naming the event, then one numbered line per Score in the
     * order the server sent them.
     */
    private void updateList(ArrayList<Score> scores) {

        try {

            ArrayList<String> slist = new ArrayList<String>();
            int event = ConnectBuffer.getValue(GameData.chosen_event);
            String name = getEventName(event);
            String header = "World Records - " + name;
            slist.add(header);

            int i = 1;

            String formatedrow = "";

            int jumpm = Events.EVENT_SKI_JUMP_M.getIndex();
            int jumpw = Events.EVENT_SKI_JUMP_W.getIndex();
            int snowbm = Events.EVENT_SNOWBOARD_HALF_M.getIndex();
            int snowbw = Events.EVENT_SNOWBOARD_HALF_W.getIndex();
            int airm = Events.EVENT_SKI_AERIAL_M.getIndex();
            int airw = Events.EVENT_SKI_AERIAL_W.getIndex();

            for (Score s : scores) {
                formatedrow = "";

                // score and country arrive as text; a non-number or an out-of-range country index
                // throws, the catch prints it and the placeholder list stays.
                int score = Integer.parseInt(s.score);

                // The same thousandths value serves as metres, points or seconds; 61234 prints as
                // "61.234s" for a timed event.
                double distance = score / 1000.0;
                double sec = score / 1000.0;

                int icountry = Integer.parseInt(s.country);

                String country = ConnectBuffer.country_names[icountry];

                String username = s.name;
                String date = s.date;

                if ( event == jumpm || event == jumpw )
                {
                    // Example: rank 1 with score 125500 gives "1) 125.50 m  date  name, country".
                    formatedrow = String.format(Locale.getDefault(), "%d) %3.2f m  %s  %s, %s", i, distance, date, username, country);
                }
                else if ( event == snowbm || event == snowbw ||
                          event == airm   || event == airw )
                {
                    formatedrow = String.format(Locale.getDefault(), "%d) %3.2f  %s  %s, %s", i, distance, date, username, country);
                }
                else
                {
                    formatedrow = String.format(Locale.getDefault(), "%d) %.3fs  %s  %s, %s", i, sec, date, username, country);
                }

                slist.add(formatedrow);
                i++;

            } // for

            // Record rows use the app's scores_row layout instead of the default list item used
            // for the placeholder.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.scores_row, slist);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for the six aerial, ski-jump and halfpipe events, whose results are distances or
     * points, and 1 for every other event, which is timed. The value picks the display formats and
     * is sent to the server as goodlow.
     */
    public int getGoodLow(int event)
    {
        int goodlow = 1;

        if ( event ==  Events.EVENT_SKI_AERIAL_M.getIndex() ||
             event ==  Events.EVENT_SKI_AERIAL_W.getIndex() ||
             event == Events.EVENT_SKI_JUMP_M.getIndex() ||
             event == Events.EVENT_SKI_JUMP_W.getIndex() ||
             event == Events.EVENT_SNOWBOARD_HALF_M.getIndex() ||
             event == Events.EVENT_SNOWBOARD_HALF_W.getIndex() )
        {
            goodlow = 0;
        }

        return goodlow;
    }

    public String getEventName(int event)
    {
        String s="";

        // event is used as a position in Events.values(), so a value outside that range throws; a
        // constant with no branch below yields an empty string.
        Events e = Events.values()[event];

        if ( e == Events.EVENT_BOBSLED4_M )
        {
            s = "4 Man Bobsled";
        }
        else if ( e == Events.EVENT_BOBSLED2_M )
        {
            s = "2 Man Bobsled";
        }
        else if ( e == Events.EVENT_BOBSLED2_W )
        {
            s = "2 Woman Bobsled";
        }
        else if ( e == Events.EVENT_LUGE2_M )
        {
            s = "2 Man Luge";
        }
        else if ( e == Events.EVENT_LUGE_M )
        {
            s = "1 Man Luge";
        }
        else if ( e == Events.EVENT_LUGE_W )
        {
            s = "1 Woman Luge";
        }
        else if ( e == Events.EVENT_SKELETON_M )
        {
            s = "Men's Skeleton";
        }
        else if ( e == Events.EVENT_SKELETON_W )
        {
            s = "Women's Skeleton";
        }
        else if ( e == Events.EVENT_SKI_DOWNHILL_M )
        {
            s = "Men's Downhill";
        }
        else if ( e == Events.EVENT_SKI_SLALOM_M )
        {
            s = "Men's Slalom";
        }
        else if ( e == Events.EVENT_SKI_GIANTSLALOM_M )
        {
            s = "Men's Giant Slalom";
        }
        else if ( e == Events.EVENT_SKI_SUPERG_M )
        {
            s = "Men's Super G";
        }
        else if ( e == Events.EVENT_SKI_DOWNHILL_W )
        {
            s = "Women's Downhill";
        }
        else if ( e == Events.EVENT_SKI_SLALOM_W )
        {
            s = "Women's Slalom";
        }
        else if ( e == Events.EVENT_SKI_GIANTSLALOM_W )
        {
            s = "Women's Giant Slalom";
        }
        else if ( e == Events.EVENT_SKI_SUPERG_W )
        {
            s = "Women's Super G";
        }
        else if ( e == Events.EVENT_SKI_JUMP_M )
        {
            s = "Men's Ski Jump";
        }
        else if ( e == Events.EVENT_SKI_JUMP_W )
        {
            s = "Women's Ski Jump";
        }
        else if ( e == Events.EVENT_SNOWBOARD_SLALOM_M )
        {
            s = "Men's Snowboard Slalom";
        }
        else if ( e == Events.EVENT_SNOWBOARD_SLALOM_W )
        {
            s = "Women's Snowboard Slalom";
        }
        else if ( e == Events.EVENT_SNOWBOARD_HALF_M )
        {
            s = "Men's Snowboard Halfpipe";
        }
        else if ( e == Events.EVENT_SNOWBOARD_HALF_W )
        {
            s = "Women's Snowboard Halfpipe";
        }
        else if ( e == Events.EVENT_SKI_AERIAL_M )
        {
            s = "Men's Ski Aerial";
        }
        else if ( e == Events.EVENT_SKI_AERIAL_W )
        {
            s = "Women's Ski Aerial";
        }

        return s;
    }

    /**
     * Posts the player's result as form data to the score server in the background and logs the
     * reply, or "failed".
     */
    public class ScoresPostTask extends AsyncTask<Void, Void, String> {

        // Reads an InputStream and converts it to a String.
        @SuppressWarnings("deprecation")
		private String convertStreamToString(InputStream is) {
            @SuppressWarnings("resource")
			Scanner s = new Scanner(is).useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        }

        @Override
        protected String doInBackground(Void... params) {
            String result=null;

            try {
                String postUrl = "http://highscores.example/scores/wintergames2018android/set_highscore.php";

                int distance = ConnectBuffer.getValue(GameData.game_jump_distance);
                int msec = ConnectBuffer.getValue(GameData.game_mseconds);
                // The larger of the stored distance and milliseconds is sent; distance 0 with
                // 61234 ms sends 61234.
                int score = distance > msec ? distance : msec;

                int event = ConnectBuffer.getValue(GameData.chosen_event);
                // The name sent is the device maker and the product name joined by a hyphen.
                String username = Build.MANUFACTURER + "-" + Build.PRODUCT;

                int goodlow = getGoodLow(event);
                int country = ConnectBuffer.getValue(GameData.chosen_country);
                int slope = ConnectBuffer.getValue(GameData.chosen_slope);

                // Computed in int arithmetic: score 61234 and event 2 give 9*61234*2 + 1892 +
                // 61234*44 = 1102212 + 1892 + 2694296 = 3798400.
                int access_code = (9*score*event) + 1892 + (score*44);

                String data = "";
                // Fields are joined as name=value pairs separated by '&'; set applies no URL
                // encoding, so values go out exactly as built.
                data += set("eventtype",Integer.toString(event));
                data += "&" + set("name",username);
                data += "&" + set("score", Integer.toString(score));
                data += "&" + set("country", Integer.toString(country));
                data += "&" + set("goodlow", Integer.toString(goodlow));
                data += "&" + set("slope", Integer.toString(slope));
                data += "&" + set("access_code", Integer.toString(access_code));

                byte[] postData       = data.getBytes();
                // Content-Length counts bytes in the default charset, the same charset the
                // OutputStreamWriter below writes with.
                int    postDataLength = postData.length;

                HttpURLConnection conn= (HttpURLConnection) new URL( postUrl ).openConnection();
                conn.setDoOutput( true );
                // Redirects are not followed, so a redirect reply counts as a non-200 status
                // below.
                conn.setInstanceFollowRedirects( false );
                conn.setRequestMethod( "POST" );
                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty( "charset", "utf-8");
                conn.setRequestProperty( "Content-Length", Integer.toString(postDataLength ));
                conn.setUseCaches( false );
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(data);
                out.flush();
                out.close();

                int status = conn.getResponseCode();

                BufferedReader in;
                // Non-200 replies are read from the error stream; if that is null the reader
                // constructor throws a NullPointerException and the catch returns null.
                if (status != HttpURLConnection.HTTP_OK)
                {
                    in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                }
                else
                {
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }

                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                result = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
                result=null;
            }

            return result;
        } // doInBackground

        private String set(String name, String value)
        {
            return name + "=" + value;
        }

        @Override
        protected void onPostExecute(String result) {

            // null means an exception occurred in doInBackground; a non-200 body still arrives
            // here as an ordinary string.
            if ( result!=null ) {
                System.out.println("result post: " + result);
            }

            else
                System.out.println("failed");
        }


    } // ScoresPostTask

} // ScoresActivity
