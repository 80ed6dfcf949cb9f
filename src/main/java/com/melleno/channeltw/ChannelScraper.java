/*
 * Scrapes TV schedule and video-on-demand web pages with Jsoup and turns their HTML into the app's
 * model objects. Each public method makes one blocking HTTP request, either a GET or a form POST,
 * with a fixed timeout. It then selects elements by CSS selectors and maps table cells or child
 * divs to fields by position. Methods share no state; the only internal call chains are
 * fetchScheduleWithRetry repeating fetchSchedule and fetchVod handing off to one of two private
 * page parsers. Failures are mostly swallowed: list methods usually return null when the request
 * fails or nothing matches, and skip rows that do not fit the expected shape.
 */
package com.melleno.channeltw;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class ChannelScraper
{
	///////////////////////////////////////////////////////////////////////////////
	public static String fetchPostText(String url) {
		// Starts empty, so a failed request or a page without a matching element yields an empty
		// string rather than null.
		String text = "";

		try {
			Document doc = Jsoup.connect(url).timeout(8000).userAgent("Mozilla").get();
			if (doc != null)
			{
				// Matches either one fixed element id or any .post-body element; only the first
				// match in document order is used.
				Elements results = doc.select("#post-body-166844450605729638,.post-body");
				Element first = results.first();
				
				if (first != null)
					text = first.text();
			}
		}
		catch (IOException e)
		{
		}

		return text.trim();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public static ArrayList fetchPromotions(String tab, String main_name) {
		// Stays null when the request fails or no promotion cells match; once the list exists,
		// badly shaped cells are skipped, and an exception mid-loop returns the items gathered so
		// far.
		ArrayList results = null;
		
		String url = "http://www.niotv.com/i_index.php?cont=mulity_promote";
		// Any tab other than "1" appends 2 to the cont value; for example, tab "3" posts to the
		// variant page.
		if (!tab.equals("1")) url += "2";
		
		try {
			// POST request
			Map<String, String> param = new HashMap<String, String>();
			param.put(URLEncoder.encode("main_id", "UTF-8"), URLEncoder.encode(tab));
			param.put(URLEncoder.encode("set_id", "UTF-8"), URLEncoder.encode(""));
			// main_name is sent without URL encoding, and only when tab is not "today".
			if (!tab.equals("today")) param.put(URLEncoder.encode("main_name", "UTF-8"), main_name);
			
			Connection conn = Jsoup.connect(url);
			conn.timeout(10000).userAgent("Mozilla").referrer("http://www.niotv.com/i_index.php?cont=mulity_promote").data(param);
			Document doc = conn.post();
			if (doc == null)
				return results;
			
			Elements divs = doc.select(".movie_outbox div.moviebox>table>tbody>tr>td:has(table)");
			if (divs.size() <= 0) return results;
			
			results = new ArrayList();
			
			for (Element div : divs)
			{
				Elements trs = div.select("tr");
				// A promotion cell counts only with exactly four rows, read in order as image and
				// title, channel name, time and type.
				if (trs.size() != 4) continue;
				
				ProgramItem item = new ProgramItem();
				
				Elements tds = trs.get(0).children();
				if (tds.size() == 2)	// image/link cell and title cell
				{
					item.imageUrl = tds.get(0).select("img").attr("src");

					// The href is prefixed with a scheme so Uri.parse yields an absolute URI whose
					// epg_no and ch_id query parameters can be read.
					Uri uri = Uri.parse("http://" + tds.get(0).select("a").attr("href"));
					item.link = "http://mobile.niotv.com/epg_content.php?epg_no=" + uri.getQueryParameter("epg_no");
					// A missing or non-numeric ch_id leaves channelId at its default, and the item
					// is still added.
					try { item.channelId = Integer.parseInt(uri.getQueryParameter("ch_id"), 10); } catch (Exception e) { }

					item.progName = tds.get(1).text();
				}
				
				item.chName = trs.get(1).text();
				item.time = trs.get(2).text();
				item.type = trs.get(3).text();
				
				results.add(item);
			}
			
			
		}
		catch (Exception e) {
		}
		
		return results;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public static ArrayList fetchCategories(int id) {
		ArrayList results = null;
		
		String url = "http://mod.cht.com.tw/channel/epgcat.php";
		// Any id except 101 adds a catid query parameter, so id 5 requests the page with catid=5;
		// id 101 requests it with no parameter.
		if (id != 101) url += "?catid=" + id;
		
		try {
			Document doc = Jsoup.connect(url).timeout(10000).userAgent("Mozilla").get();
			if (doc == null)
				return results;
			
			Elements trs = doc.select("table>tbody>tr");
			if (trs.size() <= 0) return results;
			
			results = new ArrayList();
			for (Element tr : trs)
			{
				Elements tds = tr.children();
				if (tds.size() != 7) continue;	// table header
				
				// Only the first four of the seven cells are read: channel number, name, title and
				// status.
				ChannelEntry entry = new ChannelEntry();
				try { entry.channelId = Integer.parseInt(tds.get(0).text(), 10); } catch (Exception e) { } // CH
				
				entry.name = tds.get(1).text();
				entry.title = tds.get(2).text();
				entry.status = tds.get(3).text();
				
				try { entry.channelId = Integer.parseInt(tds.get(0).text(), 10); } catch (Exception e) { } // CH
				
				results.add(entry);
			}
		}
		catch (Exception e) {
		}
		
		return results;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public static ArrayList fetchVod(int catid, int page, VodCategory oVodCate, int choose) {
		// choose 0 parses a video list page and may fill oVodCate; choose 1 parses a channel list
		// page; any other value returns null without a request.
		ArrayList results = null;
		
		switch (choose)
		{
		case 0:
			results = fetchVodPage(catid, page, oVodCate);
			break;
		case 1:
			results = fetchChannelPage(catid, page);
			break;
		}
		
		return results;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	private static ArrayList fetchChannelPage(int catid, int page) {
		ArrayList results = null;
		
		// catid and page go into the query string as is; for example, catid 12 and page 2 give
		// id=12&page=2.
		String url = "http://mod.cht.com.tw/content/?id=" + catid + "&page=" + page;
		
		try {
			Document doc = Jsoup.connect(url).timeout(10000).userAgent("Mozilla").get();
			if (doc == null)
				return results;
			
			Element first = doc.select("#channelmenu").first();
			if (first == null)
				return results;
			
			// The entries are the children of the element right after #channelmenu; if that menu
			// or its sibling is absent, the method returns null.
			Element secondDiv = first.nextElementSibling();
			if (secondDiv == null)
				return results;
			
			Elements typeDivs = secondDiv.children();
			int count = 0;
			// The list is created before the loop, so a container with no children gives an empty
			// list, not null.
			results = new ArrayList();
			
			if (typeDivs != null)
				count = typeDivs.size();
			for (int j = 0; j < count; j++)
			{
				Element typeDiv = typeDivs.get(j);
				
				TypeFeed item = new TypeFeed();
				
				Uri uri = Uri.parse("http://" + typeDiv.select("a").attr("href"));
				// Each entry's id comes from the catid parameter of its link; a failed parse
				// leaves id at its default, and the entry is still added.
				try { item.id = Integer.parseInt(uri.getQueryParameter("catid"), 10); } catch (Exception e) { e.printStackTrace(); }
				item.imgLink = typeDiv.select("img").attr("src");
				item.name = typeDiv.text();
				
				results.add(item);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return results;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	private static ArrayList fetchVodPage(int catid, int page, VodCategory oVodCate) {
		ArrayList results = null;
		
		String url = "http://mod.cht.com.tw/content/?id=" + catid + "&page=" + page;
		
		try {
			Document doc = Jsoup.connect(url).timeout(10000).userAgent("Mozilla").get();
			if (doc == null)
				return results;
			
			// Only the first .cat container under #vod is read.
			Element first = doc.select("#vod>.cat").first();
			if (first == null)
				return results;
			
			if (oVodCate != null)
			{
				// itemCount counts .item elements inside the container's first child only, that
				// is, one row. child(0) throws when the container has no children, and the catch
				// then leaves the result null.
				Element first_row = first.child(0);
				oVodCate.itemCount = first_row.select(".item").size();
			}
			
			// Only direct .item children become results, unlike the row count above, which
			// searches inside the first child.
			Elements itemDivs = first.select(">.item");
			results = new ArrayList();
			int count = itemDivs.size();
			for (int j = 0; j < count; j++)
			{
				Element itemDiv = itemDivs.get(j);
				
				TypeFeed item = new TypeFeed();
				
				Uri uri = Uri.parse("http://" + itemDiv.select("a").attr("href"));
				try { item.id = Integer.parseInt(uri.getQueryParameter("id"), 10); } catch (Exception e) { e.printStackTrace(); }
				item.imgLink = itemDiv.select("img").attr("src");
				// Relative image paths are prefixed with the site's scheme and host; paths already
				// starting with http are kept.
				if (!item.imgLink.startsWith("http")) item.imgLink = "http://mod.cht.com.tw" + item.imgLink;
				item.name = itemDiv.text();
				
				results.add(item);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return results;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public static ArrayList fetchScheduleWithRetry(String niotv_page, String day, Boolean collectDays, ArrayList arrDays) {
		// 1st Try
		ArrayList results = fetchSchedule(niotv_page, day, collectDays, arrDays);
		// Makes up to three attempts, and retries on null or an empty list. Each attempt that
		// loads the page with collectDays set replaces the days in arrDays.
		if (results == null || results.size() == 0)
		{
			// 2nd Try
			results = fetchSchedule(niotv_page, day, collectDays, arrDays);
		}
		if (results == null || results.size() == 0)
		{
			// 3rd Try
			results = fetchSchedule(niotv_page, day, collectDays, arrDays);
        }
		// After the third attempt the result is returned as it is, so callers can still get null
		// or an empty list.
		return results;
	}

	///////////////////////////////////////////////////////////////////////////////
	private static ArrayList fetchSchedule(String niotv_page, String day, Boolean collectDays, ArrayList arrDays) {
		// Null means the request failed or no schedule rows matched; the day list may still be
		// updated in the second case.
		ArrayList results = null;
		
		try {
			// POST request
			Map<String, String> param = new HashMap<String, String>();
			param.put(URLEncoder.encode("sch_id", "UTF-8"), URLEncoder.encode(niotv_page));
			// A null day leaves the day field out of the posted form.
			if (day != null) param.put(URLEncoder.encode("day", "UTF-8"), URLEncoder.encode(day));
			param.put(URLEncoder.encode("act", "UTF-8"), URLEncoder.encode("select"));
			
			Connection conn = Jsoup.connect("http://www.niotv.com/i_index.php?cont=day");
			conn.timeout(10000).userAgent("Mozilla").referrer("http://www.niotv.com/i_index.php?cont=day").data(param);
			Document doc = conn.post();
			if (doc == null)
				return results;

			// Only rows containing a td.list cell are considered, and of those only rows with
			// exactly five cells; cell 0 is never read.
			Elements divs = doc.select("div.day tr:has(td.list)");
			if (divs.size() > 0)
			{
				results = new ArrayList();
				for (Element div : divs)
				{
					Elements tds = div.children();
					if (tds.size() != 5) continue;
					
					TypeChFeed entry = new TypeChFeed();
					entry.time = tds.get(1).text();
					entry.title = tds.get(2).text();
					// The program link is built from the epg_no parameter of the anchor in the
					// title cell.
					Uri uri = Uri.parse("http://" + tds.get(2).select("a").attr("href"));
					entry.link = "http://mobile.niotv.com/epg_content.php?epg_no=" + uri.getQueryParameter("epg_no");
					entry.desc = tds.get(3).text();
					
					Elements imgs = tds.get(4).select("img");
					if (imgs.size() > 0)
					{
						for (Element img : imgs)
						{
							String src = img.attr("src");
							// The flags are set by substring match on each icon's path, so one row
							// can set both; a path containing neither leaves both false.
							if (src.indexOf("i_2") != -1) entry.hasIcon2 = true;
							if (src.indexOf("i_1") != -1) entry.hasIcon1 = true;
                        }
					}
					
					results.add(entry);
				}
			}
			
			// This runs even when no schedule rows were found, because it depends only on the
			// loaded page. When collectDays is true, arrDays must not be null.
			if (collectDays)
			{
				Elements radios = doc.select("div.myschedule_part tr input[name=day]");
				// The days are replaced only when exactly eight day radio inputs are found;
				// otherwise arrDays keeps its previous contents.
				if (radios.size() == 8)
				{
					arrDays.clear();
					for (Element radio : radios)
						arrDays.add(radio.val());
				}
			}
			
		}
		catch (Exception e) {
		}
		
		return results;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public static ArrayList fetchEpgDays(String strChID) {
		ArrayList results = null;
		
		// strChID is appended to the query without encoding.
		String url = "http://mod.cht.com.tw/channel/epginfo.php?w=0&chid=" + strChID;
		
		try {
			Document doc = Jsoup.connect(url).timeout(10000).userAgent("Mozilla").get();
			if (doc == null)
				return results;
			
			Elements root_divs = doc.select("div.epgdays");
			if (root_divs.size() > 0)
			{
				// idx advances for every div.epgdays block, but only blocks with items store it;
				// an empty block keeps index 0 and an empty item list.
				int idx = 0;
				results = new ArrayList();
				for (Element root_div : root_divs)
				{
					EpgDay epgDay = new EpgDay();
					ArrayList items = new ArrayList();
					
					Elements item_divs = root_div.select("div.item");
					int count = 0;
					if (item_divs != null)
						count = item_divs.size();
					if (count > 0)
					{
						epgDay.index = idx;
						// first div: headline
						epgDay.header = item_divs.get(0).text();
						
						// remaining divs: content items
						for (int j = 1; j < count; j++){
							
							TypeChFeed entry = new TypeChFeed();
							
							// split by pos
							String div_contents=item_divs.get(j).text();
							// Texts longer than twelve characters are split at fixed positions:
							// characters 0 to 11 become the time and everything from position 13
							// becomes the title, skipping position 12. For example, a 20-character
							// text gives a 12-character time and a 7-character title. Shorter
							// texts become the title with no time.
							if(div_contents.length()>12){
								entry.time = div_contents.substring(0,  12);
								entry.title =div_contents.substring(13);
							}else{
								entry.title =div_contents;
							}
							
							
							items.add(entry);
						}
					}
					epgDay.items = items;
					
					results.add(epgDay);
					
					idx++;
				}
			}
		}
		catch (Exception e) {
		}
		
		return results;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public static TypeInfo fetchChannelInfo(String link) {
		TypeInfo oInfo = null;
		
		try {
			// Unlike the other fetches, this sends no custom user agent; only IOException is
			// caught, so other runtime errors reach the caller.
			Document doc = Jsoup.connect(link).timeout(10000).get();
			if (doc == null)
				return oInfo;
			
			oInfo = new TypeInfo();
			oInfo.url = link;

			// Basic info
			Elements trs = doc.select(".menu_box tr");
			// The .menu_box rows are mapped by position: row 0 gives image and name, row 1 the
			// channel, row 2 the time and row 3 the type. Later rows are ignored.
			int tr_idx = 0;
			for (Element tr : trs)
			{
				switch (tr_idx)
				{
				case 0: // img/title
					oInfo.imageUrl = tr.select("img").attr("src");
					oInfo.name = tr.select("td.copy1").text();
					break;
				case 1:
					oInfo.channelName = tr.select("td.copy2").text();
					break;
				case 2:
					oInfo.time = tr.select("td.copy2").text();
					break;
				case 3:
					oInfo.type = tr.select("td.copy2").text();
					break;
				}
				
				++tr_idx;
			}
			
			// Description
			Elements es = doc.select(".show_box");
			// text() on the selection joins the text of every .show_box element.
			oInfo.description = es.text();

			oInfo.aboutTexts = new ArrayList();
			trs = doc.select("table.top_box tr");
			for (Element tr : trs)
			{
				es = tr.select("td span.about_text");
				String s = es.text();
				
				// Rows whose about-text spans are empty add nothing.
				if (s != null && s.length() > 0)
					oInfo.aboutTexts.add(s);
			}
			
			es = doc.select(".star_box a u");
			for (Element e : es)
			{
				// Each star name gets a trailing space, so the result ends with a space once any
				// star is found.
				oInfo.stars += e.text() + " ";
			}
			
		}
		catch (IOException e)
		{
			oInfo = null;
		}
		
		return oInfo;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public static ArrayList searchProgramList(String keyword) {
		ArrayList results = null;
		
		try {
			// POST request
			Map<String, String> param = new HashMap<String, String>();
			// The keyword is passed into the form data without the URLEncoder step used for the
			// other values.
			param.put(URLEncoder.encode("textname", "UTF-8"), keyword);
			param.put(URLEncoder.encode("act", "UTF-8"), URLEncoder.encode("select"));
			
			Connection conn = Jsoup.connect("http://mobile.niotv.com/name.php?func=");
			conn.timeout(10000).userAgent("Mozilla").referrer("http://mobile.niotv.com/name.php?func=").data(param);
			Document doc = conn.post();
			if (doc == null)
				return results;
			
			Elements divs = doc.select(".content>table tr");
			if (divs.size() <= 0) return results;
			
			results = new ArrayList();

			for (Element div : divs)
			{
				Elements tds = div.children();
				// Result rows must have exactly two cells. The first holds three space-separated
				// words and a channel link; the second holds the program title and its link.
				if (tds.size() != 2) continue;
				
				MediaInfo item = new MediaInfo();
				
				// first cell holds three space-separated words
				String[] parts = tds.get(0).text().split(" ");
				// The words are stored only when the split gives exactly three parts: "a b c"
				// fills all three fields, while "a b" fills none.
				if (parts.length == 3)
				{
					item.firstWord = parts[0];
					item.secondWord = parts[1];
					item.thirdWord = parts[2];
				}

				Uri uri0 = Uri.parse("http://" + tds.get(0).select("a").attr("href"));
				// ch_id comes from the first cell's link; a missing or bad value leaves channelId
				// at its default.
				try { item.channelId = Integer.parseInt(uri0.getQueryParameter("ch_id"), 10); } catch (Exception e) { }
				
				// ProgramTitle
				item.title = tds.get(1).text();
				
				// Program link
				Uri uri1 = Uri.parse("http://" + tds.get(1).select("a").attr("href"));
				item.link = "http://mobile.niotv.com/epg_content.php?epg_no=" + uri1.getQueryParameter("epg_no");
					
				results.add(item);
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return results;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	public static ArrayList searchChannels(String keyword) {
		ArrayList results = null;
		
		Log.d("CHS", "key=" + keyword);
		
		try {
			// POST request
			Map<String, String> param = new HashMap<String, String>();
			param.put(URLEncoder.encode("searchword", "UTF-8"), keyword);
			
			Connection conn = Jsoup.connect("http://mod.cht.com.tw/search.php");
			conn.timeout(10000).userAgent("Mozilla").referrer("http://mod.cht.com.tw/search.php").data(param);
			Document doc = conn.post();
			if (doc == null)
				return results;
			
			Element first = doc.select("#centermenu").first();
			if (first == null)
				return results;
			
			
			Element secondDiv = first.nextElementSibling();
			if (secondDiv == null)
				return results;
			
			Elements typeDivs = secondDiv.children();
			int count = 0;
			results = new ArrayList();
			
			if (typeDivs != null)
				count = typeDivs.size();
			
			// A first child containing the fixed marker text is treated as a no-results page and
			// returns null rather than an empty list.
			if (count > 0 && typeDivs.get(0).text().indexOf("有0項結") != -1)
				return null;
			
			// With five children, j runs from 1 to 3 and yields three entries; with two or fewer
			// children, the list stays empty.
			for (int j = 1; j < count - 1; j++)  // Skip first and last child
			{
				Element typeDiv = typeDivs.get(j);
				
				TypeFeed item = new TypeFeed();
				
				Uri uri = Uri.parse("http://" + typeDiv.select("a").attr("href"));
				try { item.id = Integer.parseInt(uri.getQueryParameter("id"), 10); } catch (Exception e) { e.printStackTrace(); }
				item.imgLink = typeDiv.select("img").attr("src");
				// Replace old image URL with new one
				item.imgLink = item.imgLink.replace("202.39.167.47/MOD/Web/Files/TV/Images", "mod.cht.com.tw/pic");
				item.name = typeDiv.text();
				
				results.add(item);
				
				Log.d("CHS", "id=" + item.id);
				Log.d("CHS", "name=" + item.name);
				Log.d("CHS", "imgLink=" + item.imgLink);
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return results;
	}

	///////////////////////////////////////////////////////////////////////////////
	public static ProgramDetail fetchProgramDetail(String url) {
		ProgramDetail pdi = null;
		
		try {
			Document doc = Jsoup.connect(url).timeout(10000).userAgent("Mozilla").get();
			if (doc == null)
				return pdi;
			
			Element first = doc.select("#program").first();
			if (first == null)
				return pdi;
			
			// The .voditem divs map by position to channel number, channel name, start time, day
			// and a fifth field. Divs beyond five are ignored, and fewer leave the later fields
			// unset.
			Elements itemDivs = first.select("#vodright .voditem");
			int count = 0;
			
			if (itemDivs != null)
				count = itemDivs.size();
			
			// The detail is created once #program exists, so a page with no items and no
			// .vodcontent still returns an empty detail rather than null.
			pdi = new ProgramDetail();
			for (int j = 0; j < count; j++)
			{
				switch (j)
				{
				case 0:
					pdi.channelNo = itemDivs.get(j).text();
					break;
				case 1:
					pdi.channelName = itemDivs.get(j).text();
					break;
				case 2:
					pdi.startTime = itemDivs.get(j).text();
					break;
				case 3:
					pdi.day = itemDivs.get(j).text();
					break;
				case 4:
					pdi.fifthItem = itemDivs.get(j).text();
					break;
				}
			}
			
			Element div = first.select(".vodcontent").first();
			if (div != null)
			{
				pdi.description = div.text();
			}
			
		}
		catch (Exception e) {
			// An exception after creation returns the partly filled detail.
			e.printStackTrace();
		}
		
		return pdi;
	}

}
