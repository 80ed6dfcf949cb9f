/*
 * Downloads a JSON video feed from a URL and turns its entries into TypeYt objects. fetchFeed
 * reads the whole response as UTF-8 text and passes it to parseFeed. parseFeed stores the feed's
 * total-results count in totalResults and builds one TypeYt per entry from its id, published,
 * title and content values, deriving thumbnail and watch URLs from the id. Publication times go
 * through formatDate, and an I/O failure makes fetchFeed return null.
 */
package com.melleno.channeltw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class YouTubeFeedParser {
   /**
    * Set by parseFeed only when the feed has a total-results object; otherwise it keeps its
    * earlier value.
    */
   public int totalResults = 0;

   public final ArrayList fetchFeed(String url) {
      try {
         InputStream stream = (new URL(url)).openStream();
         Reader reader = new InputStreamReader(stream, "UTF-8");
         BufferedReader bufferedReader = new BufferedReader(reader);
         StringBuilder builder = new StringBuilder();

         // readLine drops line breaks, so the lines are joined without separators before the JSON
         // is parsed.
         while(true) {
            String line = bufferedReader.readLine();
            if(line == null) {
               bufferedReader.close();
               reader.close();
               return parseFeed(builder.toString());
            }

            builder.append(line);
         }
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   private ArrayList parseFeed(String json) {
      // Stays null when the JSON has no feed object or fails before the list is created; once the
      // list exists, a later failure returns the entries parsed so far.
      ArrayList list = null;

      try {
         JSONObject feed = (new JSONObject(json)).optJSONObject("feed");
         if(feed != null) {
            JSONObject total = feed.optJSONObject("openSearch$totalResults");
            if(total != null) {
               // optInt yields 0 when $t is missing or not numeric.
               this.totalResults = total.optInt("$t");
            }

            JSONArray entries = feed.optJSONArray("entry");
            list = new ArrayList();
            int count;
            if(entries != null) {
               count = entries.length();
            } else {
               count = 0;
            }

            int index = 0;

            while(index < count) {
               // getJSONObject throws for an entry that is not an object, which ends the loop
               // through the catch and returns the entries built so far.
               JSONObject entry = entries.getJSONObject(index);
               TypeYt video = new TypeYt();
               JSONObject idObject = entry.optJSONObject("id");
               if(idObject != null) {
                  video.id = idObject.optString("$t");
                  // An empty id leaves thumbnailUrl and watchUrl unset.
                  if(video.id.length() > 0) {
                     // videoId is the id with the fixed videos-feed prefix removed; an id without
                     // that prefix is used whole.
                     String videoId = video.id.replace("http://gdata.youtube.com/feeds/api/videos/", "");
                     video.thumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/1.jpg";
                     video.watchUrl = "http://www.youtube.com/watch?v=" + videoId;
                  }
               }

               JSONObject publishedObject = entry.optJSONObject("published");
               if(publishedObject != null) {
                  video.published = formatDate(publishedObject.optString("$t"));
               }

               JSONObject titleObject = entry.optJSONObject("title");
               if(titleObject != null) {
                  video.title = titleObject.optString("$t");
               }

               JSONObject contentObject = entry.optJSONObject("content");
               if(contentObject != null) {
                  video.content = contentObject.optString("$t");
               }

               list.add(video);
               ++index;
            }

            return list;
         }
      } catch (JSONException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return list;
   }

   // Turns an ISO-like timestamp into a localized date text; returns the cleaned input if parsing fails.
   private static String formatDate(String timestamp) {
      // Both formats use the default time zone, so once Z is stripped, the time is read and
      // printed without any zone shift.
      SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
      // Replacing T with a space and removing Z gives the form the input pattern expects; parse
      // reads from the start and ignores trailing text such as fractional seconds.
      String text = timestamp.replace("T", " ").replace("Z", "");
      SimpleDateFormat inputFormat = new SimpleDateFormat();
      inputFormat.applyPattern("yyyy-MM-dd HH:mm:ss");

      try {
         Date date = inputFormat.parse(text);
         if(date != null) {
            text = outputFormat.format(date);
         }
      } catch (ParseException e) {
         e.printStackTrace();
      }

      return text;
   }
}
