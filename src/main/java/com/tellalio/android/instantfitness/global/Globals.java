/*
 * Gathers app-wide helpers behind one lazily created shared instance: date formatting and parsing,
 * a table from zone ids to string values, unit conversions, asset loading, URL building and
 * percent-encoding, and typed getters and setters over one SharedPreferences file named by
 * R.string.PREFS_NAME. Callers reach everything through getInstance(), and the instance state is
 * the exercise list plus the zone table, which the first getTimeZoneValue call builds. Preference
 * setters commit synchronously. The weight goal is kept in kilograms and converted through the
 * lbs/kgs helpers when read or written. The day-range helpers such as getToDate feed
 * getNEDateString, which labels a stored log day.
 */
package com.tellalio.android.instantfitness.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.tellalio.android.instantfitness.R;
import com.tellalio.android.instantfitness.data.fitness.DataFitnessSearchExercises;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds only shared helpers and a few fields; with a private constructor, getInstance is the
 * single entry point.
 */
public class Globals {
	
	/**
	 * Stays null until the first getInstance call creates the one instance.
	 */
	private static Globals sharedInstance = null;
	
	/**
	 * Minute-precision, 24-hour pattern, so an evening time prints as 18:05 rather than 6:05 PM.
	 */
	public final static String date_format_forum = "yyyy-MM-dd HH:mm";
	/**
	 * Same as date_format_forum with seconds added.
	 */
	public final static String date_format_from_server = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Month name, day, year and time down to milliseconds; getUTCFormateDateMilli formats with it.
	 */
	public final static String date_format_milli = "MMM dd, yyyy HH:mm:ss.SSS";
	
	/**
	 * Exercise list kept on the singleton so every caller of getInstance sees the same list;
	 * nothing in this class assigns it, so it stays null until a caller sets it.
	 */
	public ArrayList<DataFitnessSearchExercises> exerciseList;
	
	//URL settings here
	public final static String HOST = "assets.example";
	
	/**
	 * The sync endpoints are built from HOST, unlike API_SITE and MEDIA_SITE, which come from
	 * system properties.
	 */
	public final static String URL_SITE = "https://" + HOST;	
	public final static String URL_SYNC_LOGIN = URL_SITE + "/services/login";
	public final static String URL_SYNC_CLIENT = URL_SITE + "/services/sync-data-client";
	public final static String URL_SYNC_SERVER = URL_SITE + "/services/sync-data-server";	

	/**
	 * The app's server (scheme and host of AZHCIApi) and the media host, each from a Java system
	 * property when one is set, so a run can point them at a local stand-in.
	 */
	public final static String API_SITE = System.getProperty("instantfitness.api_site", "HTTPS://api.tellalio.com");
	public final static String MEDIA_SITE = System.getProperty("instantfitness.media_site", "https://assets.example");
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private Globals() {}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Globals getInstance(){
		if(sharedInstance == null)
			sharedInstance = new Globals();
		return sharedInstance;
	}
		
	/**
	 * format is a string resource id resolved through Resources.getSystem(), which holds only
	 * platform resources, so the id must name a platform string whose text is an Android
	 * DateFormat pattern.
	 */
	public String getFormatedDateString(Date dt, int format){
    	String ret ="";
    	ret = (String) DateFormat.format(Resources.getSystem().getString(format), dt);
		return ret;
	}
	
	/**
	 * Formats with Android's DateFormat in the device's default zone; pattern letters follow that
	 * class, for example "EEEE, MMM dd" as getNEDateString uses.
	 */
	public String getFormatedDateString(Date dt, String format){
    	String ret ="";
    	ret = (String) DateFormat.format(format, dt);
		return ret;
	}
	
	/**
	 * timezone may be a JSON object with a "name" member or a bare zone id: {"name":"Asia/Tokyo"}
	 * and "Asia/Tokyo" select the same zone. Any JSON failure, including a missing "name", is
	 * swallowed, and the raw string is then tried as an id.
	 */
	public String getFormatedDateString(Date dt, String format, String timezone){
    	String ret ="";
    	TimeZone tz = null;
    	try{
    		JSONObject obj = new JSONObject(timezone);
    		if(obj.get("name") != null){
    			tz = TimeZone.getTimeZone(obj.get("name").toString());
    		}
    	}catch(Exception e){
    		// not a JSON object; the raw string is used as the zone id below
    	}
    	// A new SimpleDateFormat on each call, so no formatter state is shared between calls.
    	SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
    	if(tz == null){
    		// TimeZone.getTimeZone returns GMT for an id it does not recognize, so text that is
    		// neither valid JSON with a name nor a known id is formatted in GMT.
    		tz = TimeZone.getTimeZone(timezone);
    	}
    	if(tz == null){
    		tz = TimeZone.getDefault();
    	}
        dateFormatter.setTimeZone(tz);   
        ret = dateFormatter.format(dt);
		return ret;
	}
	
	/**
	 * Parses with a pattern taken from a platform string resource id. On any failure, including a
	 * parse error, it logs under "Error-Date" and returns null, so callers must check for null.
	 */
	public Date getDateFromString(String dateString, int format){
		Date date = null;
		try{
			SimpleDateFormat curFormater = new SimpleDateFormat(Resources.getSystem().getString(format));
			date = curFormater.parse(dateString);
		}catch(Exception e){
			Log.e("Error-Date", e.getMessage());
		}
		return date;
	}

    /**
     * SimpleDateFormat is lenient by default, so an out-of-range field such as minute 75 rolls
     * into the next hour instead of failing, and parse reads a leading match and ignores any text
     * after it.
     */
    public Date getDateFromString(String dateString, String format){
        Date date = null;
        try{
            SimpleDateFormat curFormater = new SimpleDateFormat(format);
            date = curFormater.parse(dateString);
        }catch(Exception e){
            Log.e("Error-Date", e.getMessage());
        }
        return date;
	}
	
	/**
	 * Random version 4 UUID in its 36-character hyphenated form; each call yields a new value.
	 */
	public String getUUID(){
		return UUID.randomUUID().toString();
	}
	
	public String getAccountId(){
		String ret = "1";
		
		return ret;
	}

	/**
	 * SimpleDateFormat uses the default zone and locale, so the output shows the device's zone and
	 * the month name in the default locale's language.
	 */
	public String getUTCFormateDateMilli(Date dt) {
        return new SimpleDateFormat(date_format_milli).format(dt);
	}
	
	/**
	 * Formats with the app's R.string.date_format pattern through Android's DateFormat, in the
	 * default zone.
	 */
	public String getUTCFormateDate(Date localDate, Context c){
        return (String) DateFormat.format(c.getString(R.string.date_format), localDate);
	}
	
	public Date convertToUTC(Date date, Context c){
        return date;
	}



	/**
	 * Zone id to string value table; null until getTimeZoneValue first needs it, then filled once
	 * by initTimeZones.
	 */
	Map<String, String> timeZones = null;
	
	/**
	 * Fills the table with zone ids numbered in listing order from 1 to 411. Some places appear
	 * under two spellings, such as Asia/Kathmandu and Asia/Katmandu or Pacific/Chuuk and
	 * Pacific/Truk, and each spelling has its own value, so the value found depends on which id
	 * the device reports. Calling it again replaces the map.
	 */
	void initTimeZones(){
		timeZones = new HashMap<String, String>();
		
		timeZones.put("Africa/Abidjan", "1"); 
		timeZones.put("Africa/Accra", "2"); 
		timeZones.put("Africa/Addis_Ababa", "3"); 
		timeZones.put("Africa/Algiers", "4"); 
		timeZones.put("Africa/Asmara", "5"); 
		timeZones.put("Africa/Bamako", "6"); 
		timeZones.put("Africa/Bangui", "7"); 
		timeZones.put("Africa/Banjul", "8"); 
		timeZones.put("Africa/Bissau", "9"); 
		timeZones.put("Africa/Blantyre", "10"); 
		timeZones.put("Africa/Brazzaville", "11"); 
		timeZones.put("Africa/Bujumbura", "12"); 
		timeZones.put("Africa/Cairo", "13"); 
		timeZones.put("Africa/Casablanca", "14"); 
		timeZones.put("Africa/Ceuta", "15"); 
		timeZones.put("Africa/Conakry", "16"); 
		timeZones.put("Africa/Dakar", "17"); 
		timeZones.put("Africa/Dar_es_Salaam", "18"); 
		timeZones.put("Africa/Djibouti", "19"); 
		timeZones.put("Africa/Douala", "20"); 
		timeZones.put("Africa/El_Aaiun", "21"); 
		timeZones.put("Africa/Freetown", "22"); 
		timeZones.put("Africa/Gaborone", "23"); 
		timeZones.put("Africa/Harare", "24"); 
		timeZones.put("Africa/Johannesburg", "25"); 
		timeZones.put("Africa/Kampala", "26"); 
		timeZones.put("Africa/Khartoum", "27"); 
		timeZones.put("Africa/Kigali", "28"); 
		timeZones.put("Africa/Kinshasa", "29"); 
		timeZones.put("Africa/Lagos", "30"); 
		timeZones.put("Africa/Libreville", "31"); 
		timeZones.put("Africa/Lome", "32"); 
		timeZones.put("Africa/Luanda", "33"); 
		timeZones.put("Africa/Lubumbashi", "34"); 
		timeZones.put("Africa/Lusaka", "35"); 
		timeZones.put("Africa/Malabo", "36"); 
		timeZones.put("Africa/Maputo", "37"); 
		timeZones.put("Africa/Maseru", "38"); 
		timeZones.put("Africa/Mbabane", "39"); 
		timeZones.put("Africa/Mogadishu", "40"); 
		timeZones.put("Africa/Monrovia", "41"); 
		timeZones.put("Africa/Nairobi", "42"); 
		timeZones.put("Africa/Ndjamena", "43"); 
		timeZones.put("Africa/Niamey", "44"); 
		timeZones.put("Africa/Nouakchott", "45"); 
		timeZones.put("Africa/Ouagadougou", "46"); 
		timeZones.put("Africa/Porto-Novo", "47"); 
		timeZones.put("Africa/Sao_Tome", "48"); 
		timeZones.put("Africa/Tripoli", "49"); 
		timeZones.put("Africa/Tunis", "50"); 
		timeZones.put("Africa/Windhoek", "51"); 

		timeZones.put("America/Adak", "52"); 
		timeZones.put("America/Anchorage", "53"); 
		timeZones.put("America/Anguilla", "54"); 
		timeZones.put("America/Antigua", "55"); 
		timeZones.put("America/Araguaina", "56"); 
		timeZones.put("America/Argentina/Buenos_Aires", "57"); 
		timeZones.put("America/Argentina/Catamarca", "58"); 
		timeZones.put("America/Argentina/Cordoba", "59"); 
		timeZones.put("America/Argentina/Jujuy", "60"); 
		timeZones.put("America/Argentina/La_Rioja", "61"); 
		timeZones.put("America/Argentina/Mendoza", "62"); 
		timeZones.put("America/Argentina/Rio_Gallegos", "63"); 
		timeZones.put("America/Argentina/Salta", "64"); 
		timeZones.put("America/Argentina/San_Juan", "65"); 
		timeZones.put("America/Argentina/San_Luis", "66"); 
		timeZones.put("America/Argentina/Tucuman", "67"); 
		timeZones.put("America/Argentina/Ushuaia", "68"); 
		timeZones.put("America/Aruba", "69"); 
		timeZones.put("America/Asuncion", "70"); 
		timeZones.put("America/Atikokan", "71"); 
		timeZones.put("America/Bahia", "72"); 
		timeZones.put("America/Bahia_Banderas", "73"); 
		timeZones.put("America/Barbados", "74"); 
		timeZones.put("America/Belem", "75"); 
		timeZones.put("America/Belize", "76"); 
		timeZones.put("America/Blanc-Sablon", "77"); 
		timeZones.put("America/Boa_Vista", "78"); 
		timeZones.put("America/Bogota", "79"); 
		timeZones.put("America/Boise", "80"); 
		timeZones.put("America/Cambridge_Bay", "81"); 
		timeZones.put("America/Campo_Grande", "82"); 
		timeZones.put("America/Cancun", "83"); 
		timeZones.put("America/Caracas", "84"); 
		timeZones.put("America/Cayenne", "85"); 
		timeZones.put("America/Cayman", "86"); 
		timeZones.put("America/Chicago", "87"); 
		timeZones.put("America/Chihuahua", "88"); 
		timeZones.put("America/Costa_Rica", "89"); 
		timeZones.put("America/Cuiaba", "90"); 
		timeZones.put("America/Curacao", "91"); 
		timeZones.put("America/Danmarkshavn", "92"); 
		timeZones.put("America/Dawson", "93"); 
		timeZones.put("America/Dawson_Creek", "94"); 
		timeZones.put("America/Denver", "95"); 
		timeZones.put("America/Detroit", "96"); 
		timeZones.put("America/Dominica", "97"); 
		timeZones.put("America/Edmonton", "98"); 
		timeZones.put("America/Eirunepe", "99"); 
		timeZones.put("America/El_Salvador", "100"); 
		timeZones.put("America/Fortaleza", "101"); 
		timeZones.put("America/Glace_Bay", "102"); 
		timeZones.put("America/Godthab", "103"); 
		timeZones.put("America/Goose_Bay", "104"); 
		timeZones.put("America/Grand_Turk", "105"); 
		timeZones.put("America/Grenada", "106"); 
		timeZones.put("America/Guadeloupe", "107"); 
		timeZones.put("America/Guatemala", "108"); 
		timeZones.put("America/Guayaquil", "109"); 
		timeZones.put("America/Guyana", "110"); 
		timeZones.put("America/Halifax", "111"); 
		timeZones.put("America/Havana", "112"); 
		timeZones.put("America/Hermosillo", "113"); 
		timeZones.put("America/Indiana/Indianapolis", "114"); 
		timeZones.put("America/Indiana/Knox", "115"); 
		timeZones.put("America/Indiana/Marengo", "116"); 
		timeZones.put("America/Indiana/Petersburg", "117"); 
		timeZones.put("America/Indiana/Tell_City", "118"); 
		timeZones.put("America/Indiana/Vevay", "119"); 
		timeZones.put("America/Indiana/Vincennes", "120"); 
		timeZones.put("America/Indiana/Winamac", "121"); 
		timeZones.put("America/Inuvik", "122"); 
		timeZones.put("America/Iqaluit", "123"); 
		timeZones.put("America/Jamaica", "124"); 
		timeZones.put("America/Juneau", "125"); 
		timeZones.put("America/Kentucky/Louisville", "126"); 
		timeZones.put("America/Kentucky/Monticello", "127"); 
		timeZones.put("America/La_Paz", "128"); 
		timeZones.put("America/Lima", "129"); 
		timeZones.put("America/Los_Angeles", "130"); 
		timeZones.put("America/Maceio", "131"); 
		timeZones.put("America/Managua", "132"); 
		timeZones.put("America/Manaus", "133"); 
		timeZones.put("America/Marigot", "134"); 
		timeZones.put("America/Martinique", "135"); 
		timeZones.put("America/Matamoros", "136"); 
		timeZones.put("America/Mazatlan", "137"); 
		timeZones.put("America/Menominee", "138"); 
		timeZones.put("America/Merida", "139"); 
		timeZones.put("America/Mexico_City", "140"); 
		timeZones.put("America/Miquelon", "141"); 
		timeZones.put("America/Moncton", "142"); 
		timeZones.put("America/Monterrey", "143"); 
		timeZones.put("America/Montevideo", "144"); 
		timeZones.put("America/Montreal", "145"); 
		timeZones.put("America/Montserrat", "146"); 
		timeZones.put("America/Nassau", "147"); 
		timeZones.put("America/New_York", "148"); 
		timeZones.put("America/Nipigon", "149"); 
		timeZones.put("America/Nome", "150"); 
		timeZones.put("America/Noronha", "151"); 
		timeZones.put("America/North_Dakota/Center", "152"); 
		timeZones.put("America/North_Dakota/New_Salem", "153"); 
		timeZones.put("America/Ojinaga", "154"); 
		timeZones.put("America/Panama", "155"); 
		timeZones.put("America/Pangnirtung", "156"); 
		timeZones.put("America/Paramaribo", "157"); 
		timeZones.put("America/Phoenix", "158"); 
		timeZones.put("America/Port-au-Prince", "159"); 
		timeZones.put("America/Port_of_Spain", "160"); 
		timeZones.put("America/Porto_Velho", "161"); 
		timeZones.put("America/Puerto_Rico", "162"); 
		timeZones.put("America/Rainy_River", "163"); 
		timeZones.put("America/Rankin_Inlet", "164"); 
		timeZones.put("America/Recife", "165"); 
		timeZones.put("America/Regina", "166"); 
		timeZones.put("America/Resolute", "167"); 
		timeZones.put("America/Rio_Branco", "168"); 
		timeZones.put("America/Santa_Isabel", "169"); 
		timeZones.put("America/Santarem", "170"); 
		timeZones.put("America/Santiago", "171"); 
		timeZones.put("America/Santo_Domingo", "172"); 
		timeZones.put("America/Sao_Paulo", "173"); 
		timeZones.put("America/Scoresbysund", "174"); 
		timeZones.put("America/Shiprock", "175"); 
		timeZones.put("America/St_Barthelemy", "176"); 
		timeZones.put("America/St_Johns", "177"); 
		timeZones.put("America/St_Kitts", "178"); 
		timeZones.put("America/St_Lucia", "179"); 
		timeZones.put("America/St_Thomas", "180"); 
		timeZones.put("America/St_Vincent", "181"); 
		timeZones.put("America/Swift_Current", "182"); 
		timeZones.put("America/Tegucigalpa", "183"); 
		timeZones.put("America/Thule", "184"); 
		timeZones.put("America/Thunder_Bay", "185"); 
		timeZones.put("America/Tijuana", "186"); 
		timeZones.put("America/Toronto", "187"); 
		timeZones.put("America/Tortola", "188"); 
		timeZones.put("America/Vancouver", "189"); 
		timeZones.put("America/Whitehorse", "190"); 
		timeZones.put("America/Winnipeg", "191"); 
		timeZones.put("America/Yakutat", "192"); 
		timeZones.put("America/Yellowknife", "193");

		timeZones.put("Antarctica/Casey", "194"); 
		timeZones.put("Antarctica/Davis", "195"); 
		timeZones.put("Antarctica/DumontDUrville", "196"); 
		timeZones.put("Antarctica/Macquarie", "197"); 
		timeZones.put("Antarctica/Mawson", "198"); 
		timeZones.put("Antarctica/McMurdo", "199"); 
		timeZones.put("Antarctica/Palmer", "200"); 
		timeZones.put("Antarctica/Rothera", "201"); 
		timeZones.put("Antarctica/South_Pole", "202"); 
		timeZones.put("Antarctica/Syowa", "203"); 
		timeZones.put("Antarctica/Vostok", "204"); 

		timeZones.put("Arctic/Longyearbyen", "205"); 
		 
		timeZones.put("Asia/Aden", "206"); 
		timeZones.put("Asia/Almaty", "207"); 
		timeZones.put("Asia/Amman", "208"); 
		timeZones.put("Asia/Anadyr", "209"); 
		timeZones.put("Asia/Aqtau", "210"); 
		timeZones.put("Asia/Aqtobe", "211"); 
		timeZones.put("Asia/Ashgabat", "212"); 
		timeZones.put("Asia/Baghdad", "213"); 
		timeZones.put("Asia/Bahrain", "214"); 
		timeZones.put("Asia/Baku", "215"); 
		timeZones.put("Asia/Bangkok", "216"); 
		timeZones.put("Asia/Beirut", "217"); 
		timeZones.put("Asia/Bishkek", "218"); 
		timeZones.put("Asia/Brunei", "219"); 
		timeZones.put("Asia/Choibalsan", "220"); 
		timeZones.put("Asia/Chongqing", "221"); 
		timeZones.put("Asia/Colombo", "222"); 
		timeZones.put("Asia/Damascus", "223"); 
		timeZones.put("Asia/Dhaka", "224"); 
		timeZones.put("Asia/Dili", "225"); 
		timeZones.put("Asia/Dubai", "226"); 
		timeZones.put("Asia/Dushanbe", "227"); 
		timeZones.put("Asia/Gaza", "228"); 
		timeZones.put("Asia/Harbin", "229"); 
		timeZones.put("Asia/Ho_Chi_Minh", "230"); 
		timeZones.put("Asia/Hong_Kong", "231"); 
		timeZones.put("Asia/Hovd", "232"); 
		timeZones.put("Asia/Irkutsk", "233"); 
		timeZones.put("Asia/Jakarta", "234"); 
		timeZones.put("Asia/Jayapura", "235"); 
		timeZones.put("Asia/Jerusalem", "236"); 
		timeZones.put("Asia/Kabul", "237"); 
		timeZones.put("Asia/Kamchatka", "238"); 
		timeZones.put("Asia/Karachi", "239"); 
		timeZones.put("Asia/Kashgar", "240"); 
		timeZones.put("Asia/Kathmandu", "241"); 
		timeZones.put("Asia/Katmandu", "242"); 
		timeZones.put("Asia/Calcutta", "243"); 
		timeZones.put("Asia/Krasnoyarsk", "244"); 
		timeZones.put("Asia/Kuala_Lumpur", "245"); 
		timeZones.put("Asia/Kuching", "246"); 
		timeZones.put("Asia/Kuwait", "247"); 
		timeZones.put("Asia/Macau", "248"); 
		timeZones.put("Asia/Magadan", "249"); 
		timeZones.put("Asia/Makassar", "250"); 
		timeZones.put("Asia/Manila", "251"); 
		timeZones.put("Asia/Muscat", "252"); 
		timeZones.put("Asia/Nicosia", "253"); 
		timeZones.put("Asia/Novokuznetsk", "254"); 
		timeZones.put("Asia/Novosibirsk", "255"); 
		timeZones.put("Asia/Omsk", "256"); 
		timeZones.put("Asia/Oral", "257"); 
		timeZones.put("Asia/Phnom_Penh", "258"); 
		timeZones.put("Asia/Pontianak", "259"); 
		timeZones.put("Asia/Pyongyang", "260"); 
		timeZones.put("Asia/Qatar", "261"); 
		timeZones.put("Asia/Qyzylorda", "262"); 
		timeZones.put("Asia/Rangoon", "263"); 
		timeZones.put("Asia/Riyadh", "264"); 
		timeZones.put("Asia/Sakhalin", "265"); 
		timeZones.put("Asia/Samarkand", "266"); 
		timeZones.put("Asia/Seoul", "267"); 
		timeZones.put("Asia/Shanghai", "268"); 
		timeZones.put("Asia/Singapore", "269"); 
		timeZones.put("Asia/Taipei", "270"); 
		timeZones.put("Asia/Tashkent", "271"); 
		timeZones.put("Asia/Tbilisi", "272"); 
		timeZones.put("Asia/Tehran", "273"); 
		timeZones.put("Asia/Thimphu", "274"); 
		timeZones.put("Asia/Tokyo", "275"); 
		timeZones.put("Asia/Ulaanbaatar", "276"); 
		timeZones.put("Asia/Urumqi", "277");
		timeZones.put("Asia/Vientiane", "278"); 
		timeZones.put("Asia/Vladivostok", "279"); 
		timeZones.put("Asia/Yakutsk", "280"); 
		timeZones.put("Asia/Yekaterinburg", "281"); 
		timeZones.put("Asia/Yerevan", "282");

		timeZones.put("Atlantic/Azores", "283"); 
		timeZones.put("Atlantic/Bermuda", "284"); 
		timeZones.put("Atlantic/Canary", "285"); 
		timeZones.put("Atlantic/Cape_Verde", "286"); 
		timeZones.put("Atlantic/Faroe", "287"); 
		timeZones.put("Atlantic/Madeira", "288"); 
		timeZones.put("Atlantic/Reykjavik", "289"); 
		timeZones.put("Atlantic/South_Georgia", "290"); 
		timeZones.put("Atlantic/St_Helena", "291"); 
		timeZones.put("Atlantic/Stanley", "292");

		timeZones.put("Australia/Adelaide", "293"); 
		timeZones.put("Australia/Brisbane", "294"); 
		timeZones.put("Australia/Broken_Hill", "295"); 
		timeZones.put("Australia/Currie", "296"); 
		timeZones.put("Australia/Darwin", "297"); 
		timeZones.put("Australia/Eucla", "298"); 
		timeZones.put("Australia/Hobart", "299"); 
		timeZones.put("Australia/Lindeman", "300"); 
		timeZones.put("Australia/Lord_Howe", "301"); 
		timeZones.put("Australia/Melbourne", "302"); 
		timeZones.put("Australia/Perth", "303"); 
		timeZones.put("Australia/Sydney", "304");

		timeZones.put("Europe/Amsterdam", "305"); 
		timeZones.put("Europe/Andorra", "306"); 
		timeZones.put("Europe/Athens", "307"); 
		timeZones.put("Europe/Belgrade", "308"); 
		timeZones.put("Europe/Berlin", "309"); 
		timeZones.put("Europe/Bratislava", "310"); 
		timeZones.put("Europe/Brussels", "311"); 
		timeZones.put("Europe/Bucharest", "312"); 
		timeZones.put("Europe/Budapest", "313"); 
		timeZones.put("Europe/Chisinau", "314"); 
		timeZones.put("Europe/Copenhagen", "315"); 
		timeZones.put("Europe/Dublin", "316"); 
		timeZones.put("Europe/Gibraltar", "317"); 
		timeZones.put("Europe/Guernsey", "318"); 
		timeZones.put("Europe/Helsinki", "319"); 
		timeZones.put("Europe/Isle_of_Man", "320"); 
		timeZones.put("Europe/Istanbul", "321"); 
		timeZones.put("Europe/Jersey", "322"); 
		timeZones.put("Europe/Kaliningrad", "323"); 
		timeZones.put("Europe/Kiev", "324"); 
		timeZones.put("Europe/Lisbon", "325"); 
		timeZones.put("Europe/Ljubljana", "326"); 
		timeZones.put("Europe/London", "327"); 
		timeZones.put("Europe/Luxembourg", "328"); 
		timeZones.put("Europe/Madrid", "329"); 
		timeZones.put("Europe/Malta", "330"); 
		timeZones.put("Europe/Mariehamn", "331"); 
		timeZones.put("Europe/Minsk", "332"); 
		timeZones.put("Europe/Monaco", "333"); 
		timeZones.put("Europe/Moscow", "334"); 
		timeZones.put("Europe/Oslo", "335"); 
		timeZones.put("Europe/Paris", "336"); 
		timeZones.put("Europe/Podgorica", "337"); 
		timeZones.put("Europe/Prague", "338"); 
		timeZones.put("Europe/Riga", "339"); 
		timeZones.put("Europe/Rome", "340"); 
		timeZones.put("Europe/Samara", "341"); 
		timeZones.put("Europe/San_Marino", "342"); 
		timeZones.put("Europe/Sarajevo", "343"); 
		timeZones.put("Europe/Simferopol", "344"); 
		timeZones.put("Europe/Skopje", "345"); 
		timeZones.put("Europe/Sofia", "346"); 
		timeZones.put("Europe/Stockholm", "347"); 
		timeZones.put("Europe/Tallinn", "348"); 
		timeZones.put("Europe/Tirane", "349"); 
		timeZones.put("Europe/Uzhgorod", "350"); 
		timeZones.put("Europe/Vaduz", "351"); 
		timeZones.put("Europe/Vatican", "352"); 
		timeZones.put("Europe/Vienna", "353"); 
		timeZones.put("Europe/Vilnius", "354"); 
		timeZones.put("Europe/Volgograd", "355"); 
		timeZones.put("Europe/Warsaw", "356"); 
		timeZones.put("Europe/Zagreb", "357"); 
		timeZones.put("Europe/Zaporozhye", "358"); 
		timeZones.put("Europe/Zurich", "359");

		// The value for GMT, 360, is also what getTimeZoneValue returns when no id matches.
		timeZones.put("GMT", "360");

		timeZones.put("Indian/Antananarivo", "361"); 
		timeZones.put("Indian/Chagos", "362"); 
		timeZones.put("Indian/Christmas", "363"); 
		timeZones.put("Indian/Cocos", "364"); 
		timeZones.put("Indian/Comoro", "365"); 
		timeZones.put("Indian/Kerguelen", "366"); 
		timeZones.put("Indian/Mahe", "367"); 
		timeZones.put("Indian/Maldives", "368"); 
		timeZones.put("Indian/Mauritius", "369"); 
		timeZones.put("Indian/Mayotte", "370"); 
		timeZones.put("Indian/Reunion", "371");

		timeZones.put("Pacific/Apia", "372"); 
		timeZones.put("Pacific/Auckland", "373"); 
		timeZones.put("Pacific/Chatham", "374"); 
		timeZones.put("Pacific/Chuuk", "375"); 
		timeZones.put("Pacific/Easter", "376"); 
		timeZones.put("Pacific/Efate", "377"); 
		timeZones.put("Pacific/Enderbury", "378"); 
		timeZones.put("Pacific/Fakaofo", "379"); 
		timeZones.put("Pacific/Fiji", "380"); 
		timeZones.put("Pacific/Funafuti", "381"); 
		timeZones.put("Pacific/Galapagos", "382"); 
		timeZones.put("Pacific/Gambier", "383"); 
		timeZones.put("Pacific/Guadalcanal", "384"); 
		timeZones.put("Pacific/Guam", "385"); 
		timeZones.put("Pacific/Honolulu", "386"); 
		timeZones.put("Pacific/Johnston", "387"); 
		timeZones.put("Pacific/Kiritimati", "388"); 
		timeZones.put("Pacific/Kosrae", "389"); 
		timeZones.put("Pacific/Kwajalein", "390"); 
		timeZones.put("Pacific/Majuro", "391"); 
		timeZones.put("Pacific/Marquesas", "392"); 
		timeZones.put("Pacific/Midway", "393"); 
		timeZones.put("Pacific/Nauru", "394"); 
		timeZones.put("Pacific/Niue", "395"); 
		timeZones.put("Pacific/Norfolk", "396"); 
		timeZones.put("Pacific/Noumea", "397"); 
		timeZones.put("Pacific/Pago_Pago", "398"); 
		timeZones.put("Pacific/Palau", "399"); 
		timeZones.put("Pacific/Pitcairn", "400"); 
		timeZones.put("Pacific/Pohnpei", "401"); 
		timeZones.put("Pacific/Ponape", "402"); 
		timeZones.put("Pacific/Port_Moresby", "403"); 
		timeZones.put("Pacific/Rarotonga", "404"); 
		timeZones.put("Pacific/Saipan", "405"); 
		timeZones.put("Pacific/Tahiti", "406"); 
		timeZones.put("Pacific/Tarawa", "407"); 
		timeZones.put("Pacific/Tongatapu", "408"); 
		timeZones.put("Pacific/Truk", "409"); 
		timeZones.put("Pacific/Wake", "410"); 
		timeZones.put("Pacific/Wallis", "411"); 
		
		
	}

	/**
	 * Returns the default zone's id, such as "Europe/Berlin", which is the kind of string
	 * getTimeZoneValue expects.
	 */
	public String getLocalTimeZoneName(){
		String ret = "";
		TimeZone tz = TimeZone.getDefault();
		ret = tz.getID();
		return ret;
	}
	
	/**
	 * Builds the table on demand, so callers need not call initTimeZones first. An unknown id, or
	 * null, leaves the default "360", the same value the table gives GMT.
	 */
	public String getTimeZoneValue(String value){
		String ret = "360";
		
		if(timeZones == null)
			initTimeZones();
		
		// A scan over every key rather than timeZones.get is what makes the match ignore case, so
		// "europe/paris" finds "Europe/Paris"; it stops at the first hit.
		for (String theKey : timeZones.keySet()) {		
			if(theKey.equalsIgnoreCase(value)){
				ret = timeZones.get(theKey);
				break;
			}
		}

		return ret;
	}

	/**
	 * setMargins takes raw pixels, not dp: left 2, top 8, right 5, bottom 8. Each call returns a
	 * fresh params object, so a caller can change it without affecting others.
	 */
	public LinearLayout.LayoutParams getBarButtonLayout(){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(2, 8, 5, 8);
		return lp;
	}

	/**
	 * Escapes the five XML special characters. For example a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. A null value throws NullPointerException.
	 */
	public String xmlSimpleEscape(String value){
		// The ampersand must be replaced first. Otherwise the & inside each later entity would be
		// escaped again, so &quot; would turn into &amp;quot;. replaceAll treats its first
		// argument as a regex, which works here only because none of these five characters has a
		// regex meaning.
		value = value.replaceAll("&", "&amp;");
		value = value.replaceAll("\"", "&quot;");
		value = value.replaceAll("'", "&#x27;");
		value = value.replaceAll(">", "&gt;");
		value = value.replaceAll("<", "&lt;");
		
		return value;
	}
	
	/**
	 * The site is MEDIA_SITE, so this URL does not follow HOST. The trailing slash lets file
	 * names be appended directly: an IMG_VERSION of "3" gives ".../fitness_img_v3/".
	 */
	public String getFBImagesURL(Context c){
		return MEDIA_SITE + "/fb_app_images_android/fitness_img_v" + c.getString(R.string.IMG_VERSION) + "/";
	}
	
	/**
	 * Same pattern as getFBImagesURL with a video folder; it also reads its number from
	 * R.string.IMG_VERSION, so images and videos move to a new folder together.
	 */
	public String getFBVideoURL(Context c){
		return MEDIA_SITE + "/fb_app_videos_android/fitness_video_v" + c.getString(R.string.IMG_VERSION) + "/";
	}
	
	
	/**
	 * Joins the String.valueOf text of each element with separator between them. A null or empty
	 * iterable gives "", a null element gives "null", and [1, 2, 3] with ", " gives "1, 2, 3".
	 */
	public String join(Iterable<? extends Object> elements, CharSequence separator) {
        StringBuilder builder = new StringBuilder();
        
        if (null != elements) {
            Iterator<? extends Object> iter = elements.iterator();
            // Appending the first element outside the loop puts separators only between elements,
            // never before the first or after the last.
            if (iter.hasNext()) {
                builder.append(String.valueOf(iter.next()));
                while (iter.hasNext()) {
                    builder.append(separator).append(String.valueOf(iter.next()));
                }
            }
        }
        
        return builder.toString();
    }
	
	/**
	 * Opens path relative to the app's assets folder and decodes it; returns null when the file
	 * cannot be opened (the IOException is printed) or when BitmapFactory cannot decode the data.
	 */
	public Bitmap getBitmapFromAsset(String path, Context c) {
		AssetManager assetManager = c.getAssets();

		InputStream istr;
		Bitmap bitmap = null;
		try {
		    istr = assetManager.open(path);
		    bitmap = BitmapFactory.decodeStream(istr);
		    istr.close();
		} catch (IOException e) {    
			e.printStackTrace();
		}

	    return bitmap;
		}
	
	/**
	 * Same as getBitmapFromAsset with img resolved under the fitness_blaster_thumbnail assets
	 * folder, so img "squat.png" opens fitness_blaster_thumbnail/squat.png.
	 */
	public Bitmap getExerciceThumbnailFromAsset(String img, Context c) {
        AssetManager assetManager = c.getAssets();

        String path = "fitness_blaster_thumbnail/" + img;
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
	
	/**
	 * Returns the platform default typeface; the Context is not used.
	 */
	public Typeface getFont(Context c) {
		Typeface tf = Typeface.DEFAULT;
		
		return tf;
		}

	/**
	 * Loads the bold font file from assets on every call, so each call builds a new Typeface.
	 */
	public Typeface getFontBold(Context c) {		
		Typeface tf =  Typeface.createFromAsset(c.getAssets(), "fonts/Helvetica-Bold.ttf");
		return tf;
		}

	
	/**
	 * Pounds to kilograms with the exact factor: 100 lbs becomes about 45.36 kg.
	 */
	public  float lbs_kgs(float value){
		float ret = value * 0.45359236f;
		return ret;
	}
	
	/**
	 * Kilograms to pounds: 80 kg becomes about 176.37 lbs. This factor is close to the inverse of
	 * lbs_kgs but not exact, so a round trip can differ in the last float digits.
	 */
	public  float kgs_lbs(float value){
		float ret = value * 2.204622476f;
		return ret;
	}
	
	/**
	 * Divides by 2.54 cm per inch: 254 cm becomes 100 inches.
	 */
	public  float cms_inch(float value){
		float ret = value  / 2.54f;
		return ret;
	}
	
	/**
	 * 10 inches becomes 25.4 cm.
	 */
	public  float inch_cms(float value){
		float ret = value * 2.54f;
		return ret;
	}
	
	/**
	 * Fahrenheit to Celsius, with 0.5555556 approximating 5/9: 212 F gives about 100 C and 32 F
	 * gives 0.
	 */
	public  float f_c(float value){
		float ret = (value-32f) * 0.5555556f;
		
		return ret;
	}
	
	/**
	 * Celsius to Fahrenheit: 37 C gives 98.6 F and 0 C gives 32 F.
	 */
	public  float c_f(float value){
		float ret = (1.800f * value) + 32f;
		
		return ret;
	}
	
	/**
	 * 30.48 cm per foot: 182.88 cm gives 6 feet.
	 */
	public  float cms_feet(float value){
		float ret = value / 30.48f;
		return ret;
	}
	
	public  float feet_cms(String value){
		float ret = 0f;
		
		return ret;
	}
	
	/**
	 * 90 minutes gives 1.5 hours.
	 */
	public  float mins_hours(float value){
		float ret = value / 60f;
		return ret;
	}
	
	/**
	 * 1.5 hours gives 90 minutes.
	 */
	public  float hours_mins(float value){
		float ret = value * 60;
		return ret;
	}
	
	/**
	 * 10 km gives about 6.21 miles.
	 */
	public  float kms_miles(float value){
		float ret = value * 0.6213712f;
		return ret;
	}
	
	/**
	 * Uses the exact mile length in km: 26.2 miles gives about 42.16 km.
	 */
	public  float miles_kms(float value){
		float ret = value * 1.609344f;
		return ret;
	}
	
	/**
	 * 100 m gives about 109.36 yards.
	 */
	public  float meter_yards(float value){
		float ret = value * 1.093613298f;
		return ret;
	}
	
	/**
	 * Uses the exact yard length in metres: 100 yards gives 91.44 m.
	 */
	public  float yards_meter(float value){
		float ret = value * 0.9144f;
		return ret;
	}
	
	/**
	 * Same factor as kms_miles, since converting a per-hour speed scales only its distance part.
	 */
	public  float kmhr_mihr(float value){
		float ret = value * 0.6213712f;
		return ret;
	}
	
	/**
	 * Same factor as miles_kms, for the same reason as kmhr_mihr.
	 */
	public  float mihr_kmhr(float value){
		float ret = value * 1.609344f;
		return ret;
	}

	/**
	 * Every preference accessor reads the private (mode 0) file named by R.string.PREFS_NAME; this
	 * one returns 0.0 until setCurrentDBVersion has stored a value.
	 */
	public float getCurrentDBVersion(Context c){
		float unit = 0.0f;
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getFloat("currentDBVersion", 0.0f);
		
		return unit;		
	}
	
	/**
	 * commit() writes synchronously and blocks until the file is saved, so a read right after sees
	 * the value; every setter in this class follows the same pattern.
	 */
	public void setCurrentDBVersion(Context c, float value){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("currentDBVersion", value);
		editor.commit();
	}
	
	/**
	 * Defaults to 1 when nothing is stored; the local's initial 0 is always overwritten.
	 */
	public int getCurrentVersionCode(Context c){
        int unit = 0;
        SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
        unit = prefs.getInt("currentAppCode", 1);

        return unit;
    }

    public void setCurrentVersionCode(Context c, int value){
        SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentAppCode", value);
        editor.commit();
    }
	
	/**
	 * Defaults to 0.0 until a version is stored.
	 */
	public float getFitnessImagesVersion(Context c){
		float unit = 0.0f;
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getFloat("fitnessImagesVersion", 0.0f);
		
		return unit;		
	}
	
	public void setFitnessImagesVersion(Context c, float value){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("fitnessImagesVersion", value);
		editor.commit();
	}
	
	/**
	 * Kept as a float that defaults to 1.0 rather than as a boolean.
	 */
	public float getDeleteImages(Context c){
		float unit = 1.0f;
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getFloat("fitnessDeleteImages", 1.0f);
		
		return unit;		
	}
	
	public void setDeleteImages(Context c, float value){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("fitnessDeleteImages", value);
		editor.commit();
	}
	
	public Boolean getDeleteOldImages(Context c){
		Boolean unit = false;
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getBoolean("fitnessDeleteOldPath", false);
		
		return unit;		
	}
	
	/**
	 * putBoolean takes a primitive, so a null value fails on unboxing with NullPointerException.
	 */
	public void setDeleteOldImages(Context c, Boolean value){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("fitnessDeleteOldPath", value);
		editor.commit();
	}
	
	/**
	 * Reads false until setWelcomePage(c, true) has been called.
	 */
	public boolean getWelcomePage(Context c){
		boolean unit = false;
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getBoolean("welcomePage", false);
		
		return unit;		
	}
	
	public void setWelcomePage(Context c, boolean value){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("welcomePage", value);
		editor.commit();
	}
	
	/**
	 * The "lbs" default matters: getTargetWeight and setTargetWeight convert only when this equals
	 * "lbs", ignoring case, so any other value is treated as kilograms.
	 */
	public String getWeightUnits(Context c){
		String unit = "";
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getString("wunits", "lbs");
		
		return unit;		
	}
	
	public void setWeightUnits(Context c, String value){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("wunits", value);
		editor.commit();
	}
	
	/**
	 * Defaults to "cm".
	 */
	public String getLengthUnits(Context c){
		String unit = "";
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getString("lunits", "cm");
		
		return unit;		
	}
	
	public void setLengthUnits(Context c, String value){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lunits", value);
		editor.commit();
	}

	/**
	 * Defaults to "Weight".
	 */
	public String getSelectedBodyMetric(Context c){
		String unit = "";
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getString("selectedBodyMetrics", "Weight");
		
		return unit;		
	}
	
	public void setSelectedBodyMetric(Context c, String value){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("selectedBodyMetrics", value);
		editor.commit();
	}
	
	/**
	 * Defaults to "kms".
	 */
	public String getDistanceUnits(Context c){
		String unit = "";
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getString("distanceunits", "kms");
		
		return unit;		
	}
	
	/**
	 * Unlike the weight and length setters, the distance, duration, speed and elevation setters
	 * take the value before the Context.
	 */
	public void setDistanceUnits(String unit, Context c){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("distanceunits", unit);
		editor.commit();
	}

	/**
	 * Defaults to "mins".
	 */
	public String getDurationUnits(Context c){
		String unit = "";
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getString("durationunits", "mins");
		
		return unit;		
	}
	
	public void setDurationUnits(String unit, Context c){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("durationunits", unit);
		editor.commit();
	}
	
	/**
	 * Defaults to "km/hr".
	 */
	public String getSpeedUnits(Context c){
		String unit = "";
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getString("speedunits", "km/hr");
		
		return unit;		
	}
	
	public void setSpeedUnits(String unit, Context c){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("speedunits", unit);
		editor.commit();
	}

	/**
	 * Defaults to "meter".
	 */
	public String getElevationUnits(Context c){
		String unit = "";
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		unit = prefs.getString("elevationunits", "meter");
		
		return unit;		
	}
	
	public void setElevationUnits(String unit, Context c){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("elevationunits", unit);
		editor.commit();
	}
	
	/**
	 * The goal is always stored in kilograms, default 80, and converted on read: with weight units
	 * "lbs" the default comes back as about 176.37.
	 */
	public float getTargetWeight(Context c){
		float value = 80f;
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		value = prefs.getFloat("targetWeight", 80f);
		
		if(getWeightUnits(c).equalsIgnoreCase("lbs")){
			value = kgs_lbs(value);
		}
		
		return value;		
	}
	
	/**
	 * Converts pounds back to kilograms before storing, so 176.37 lbs is saved as about 80;
	 * changing the unit preference later changes only how the goal is shown, not the stored value.
	 */
	public void setTargetWeight(Context c, float weight){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		
		if(getWeightUnits(c).equalsIgnoreCase("lbs")){
			weight = lbs_kgs(weight);
		}

		editor.putFloat("targetWeight", weight);
		editor.commit();
	}
	
	/**
	 * Upper limit under key "sysUpper", default 120; the matching lower limit defaults to 80.
	 */
	public Integer getSysUpper(Context c){
		return c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0).getInt("sysUpper", 120);		
	}
	
	public void setSysUpper(Context c, int val){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sysUpper", val);
		editor.commit();
	}
	
	public Integer getSysLower(Context c){
		return c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0).getInt("sysLower", 80);		
	}
	
	public void setSysLower(Context c, int val){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sysLower", val);
		editor.commit();
	}

	/**
	 * Same 120 and 80 defaults as the sys pair; the hr pair below uses them too.
	 */
	public Integer getDiaUpper(Context c){
		return c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0).getInt("diaUpper", 120);		
	}
	
	public void setDiaUpper(Context c, int val){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("diaUpper", val);
		editor.commit();
	}
	
	public Integer getDiaLower(Context c){
		return c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0).getInt("diaLower", 80);		
	}
	
	public void setDiaLower(Context c, int val){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("diaLower", val);
		editor.commit();
	}
	
	public Integer getHrUpper(Context c){
		return c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0).getInt("hrUpper", 120);		
	}
	
	public void setHrUpper(Context c, int val){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("hrUpper", val);
		editor.commit();
	}
	
	public Integer getHrLower(Context c){
		return c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0).getInt("hrLower", 80);		
	}
	
	public void setHrLower(Context c, int val){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("hrLower", val);
		editor.commit();
	}
	
	
	
	/**
	 * type is used directly as the preference key, so it shares one namespace with every other key
	 * in this file; returns 0 when nothing has been stored for that type.
	 */
	public Long getLastSync(String type, Context c){
		return c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0).getLong(type, 0);		
	}
	
	/**
	 * putLong takes a primitive, so a null timeStamp throws NullPointerException on unboxing.
	 */
	public void setLastSync(Long timeStamp, String type, Context c){
		SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(type, timeStamp);
		editor.commit();
	}
	
	/**
	 * Returns the last millisecond of currentDate's calendar day in the default zone: it moves to
	 * the next day, truncates to midnight, then steps back 1 ms, so 14:30 on a day gives
	 * 23:59:59.999 of that day. Any exception, such as one from a null currentDate, yields the
	 * current time instead.
	 */
	public Date getToDate(Date currentDate, Context c) {
		Date toDate = null;
		
		try{		
			Date d = addDays(currentDate, 1);
			Calendar returnVal = Calendar.getInstance();
			returnVal.setTime(d);
			returnVal.set(Calendar.HOUR_OF_DAY, 0);
			returnVal.set(Calendar.MINUTE, 0);
			returnVal.set(Calendar.SECOND, 0);
			returnVal.set(Calendar.MILLISECOND, 0);
			Date d1 = returnVal.getTime();
			
			// Stepping back 1 ms after truncating keeps the result inside currentDate's day rather
			// than at the next midnight, and any two instants on the same day give equal results,
			// which getNEDateString relies on.
			toDate = new Date(d1.getTime() - 1);
		}
		catch(Exception ex){
			toDate = new Date();
		}
		
		return toDate;
	}
	
	/**
	 * type "D", "M" or "Y", in any case, selects days, months or years, and days counts that unit,
	 * negative to go back; toDate with "M" and -3 gives three months earlier. Any other type
	 * returns toDate unchanged, and a null type throws.
	 */
	public Date getFromDate(Date toDate, String type, Integer days){
		Date fromDate =  toDate;
		
		if(type.equalsIgnoreCase("D")) fromDate = addDays(toDate, days);
		else if(type.equalsIgnoreCase("M")) fromDate = addMonths(toDate, days);
		else if(type.equalsIgnoreCase("Y")) fromDate = addYears(toDate, days);
		
		return fromDate;
	}
	
	/**
	 * Day of month from 1 to 31 in the default zone.
	 */
	public Integer getDayFromDate(Date date){
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Calendar.MONTH is zero-based, so January returns 0 and December 11.
	 */
	public Integer getMonthFromDate(Date date){
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH);
	}
	
	/**
	 * Calendar clamps to the end of a shorter month: the 31st plus one month landing in a 30-day
	 * month gives the 30th.
	 */
	public Date addMonths(Date date, Integer months){
		Calendar c = Calendar.getInstance(); 
		c.setTime(date); 
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}
	
	/**
	 * Adds calendar days, not 24-hour blocks, so the wall-clock time is kept across a
	 * daylight-saving change.
	 */
	public Date addDays(Date date, Integer days){
		Calendar c = Calendar.getInstance(); 
		c.setTime(date); 
		c.add(Calendar.DATE, days);
		return c.getTime();
	}
	
	/**
	 * Adding years to a leap day clamps to the last day of February when the target year has no
	 * leap day.
	 */
	public Date addYears(Date date, Integer years){
		Calendar c = Calendar.getInstance(); 
		c.setTime(date); 
		c.add(Calendar.YEAR, years);
		return c.getTime();
	}
	
	 /**
	  * Scales dp by the screen density and truncates toward zero: at density 1.5, 5 dp is 7.5 and
	  * returns 7.
	  */
	 public int convertToPixels(final int dp, Context c) {
	        Resources r = c.getResources();
	        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	        return px;
	    }
	 
	 /**
	  * Returns the stored log day with the current hour, minute and second, while milliseconds
	  * keep the stored value. With nothing stored the default is now, so the result is about the
	  * current time; any failure also yields now.
	  */
	 public Date getNELogDate(Context c){
		 Date d = null;
		 
		 try{
			 SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
			 Long unit = prefs.getLong("NELogDate", new Date().getTime());
			 d = new Date(unit);
			 
			 Date now = new Date();
				
				
				// Only the time fields are replaced; year, month and day come from the stored
				// value, and the Date getters read now in the same default zone as this Calendar.
				Calendar returnVal = Calendar.getInstance();
				returnVal.setTime(d);
				returnVal.set(Calendar.HOUR_OF_DAY, now.getHours());
				returnVal.set(Calendar.MINUTE, now.getMinutes());
				returnVal.set(Calendar.SECOND, now.getSeconds());
				
				d = returnVal.getTime();
		 }
		 catch(Exception ex){
			 d = new Date();
		 }
		 
		 return d;		
		}
	 
	 /**
	  * Stores the full timestamp; getNELogDate later replaces its hour, minute and second with the
	  * current ones.
	  */
	 public void setNELogDate(Date NEDate, Context c){
			SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.PREFS_NAME), 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("NELogDate", NEDate.getTime());
			editor.commit();
		}
	 
	 /**
	  * Labels the stored log day by comparing end-of-day instants from getToDate: a match with the
	  * end of today gives "Today", a match with the end of yesterday gives "Yesterday", and
	  * anything else is formatted as a full weekday name, short month and two-digit day.
	  */
	 public String getNEDateString(Context c){
		 String ret = "";
		 
		 Date toDate = getToDate(getNELogDate(c), c);
		 Date yesterday = getToDate(new Date(), c);
		 // Yesterday is today's end-of-day minus one calendar day, which keeps it at 23:59:59.999
		 // so compareTo can match it exactly.
		 yesterday = addDays(yesterday, -1);
		 Date today = getToDate(new Date(), c);
		 
		 if(toDate.compareTo(today) == 0)ret = "Today"; 
		 else if(toDate.compareTo(yesterday) == 0)ret = "Yesterday"; 
		 else ret = getFormatedDateString(toDate, "EEEE, MMM dd");

		return ret;	
	 }
	 /**
	  * Returns true only when an active network exists and reports itself both available and
	  * connected; with no active network it returns false.
	  */
	 public boolean checkInternetConnection(Context c) {
			ConnectivityManager conMgr=(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr.getActiveNetworkInfo() != null
			        && conMgr.getActiveNetworkInfo().isAvailable()
			        && conMgr.getActiveNetworkInfo().isConnected()) 
				return true;
				else return false;
		}
	  
	  /**
	   * Returns 0 for text that is not a number, so 0 and bad input look the same; null input
	   * makes Float.parseFloat throw NullPointerException, which this catch does not handle.
	   */
	  public Float tryParseFloat(String s){
			Float ret = 0f;
			
			try { 
				ret = Float.parseFloat(s); 
			} 
			catch(NumberFormatException nfe) { 

			} 
			
			return ret;
		}
		
		/**
		 * Accepts anything Float.parseFloat does, including "NaN", "Infinity" and a trailing f or
		 * d such as "1.5f"; null throws NullPointerException rather than returning false.
		 */
		public boolean isFloat(String s){
			boolean ret = false;
			
			try { 
				Float.parseFloat(s); 
				ret = true;
			} 
			catch(NumberFormatException nfe) { 
				ret = false;
			} 
			
			return ret;
		}
		
		/**
		 * Maps the name to an id from 1 to 7, ignoring case; an unknown name gives -1, which
		 * getSeriesColor maps to its default color, and a null name throws.
		 */
		public Integer getSeriesID(String seriesName){
	    	Integer ret = -1;   	
	    	
	    	if(seriesName.equalsIgnoreCase("abs"))ret = 1;
	    	else if(seriesName.equalsIgnoreCase("arms"))ret = 2;
	    	else if(seriesName.equalsIgnoreCase("back"))ret = 3;
	    	else if(seriesName.equalsIgnoreCase("chest"))ret = 4;
	    	else if(seriesName.equalsIgnoreCase("butt"))ret = 5;
	    	else if(seriesName.equalsIgnoreCase("legs"))ret = 6;
	    	else if(seriesName.equalsIgnoreCase("shoulders"))ret = 7;

	    	return ret;
	    }

		/**
		 * seriesID is unboxed for each comparison, so null throws; ids outside 1 to 7 keep the
		 * default opaque color (0, 109, 169).
		 */
		public int getSeriesColor(Integer seriesID){
	        int color = Color.argb(255, 0, 109, 169);
	        
	        if(seriesID == 1)color = Color.argb(255, 186, 33, 16);
	        else if(seriesID == 6)color = Color.argb(255, 127, 170, 57);
	        else if(seriesID == 3)color = Color.argb(255, 240, 115, 40);
	        else if(seriesID == 2)color = Color.argb(255, 0, 170, 165);
	        else if(seriesID == 4)color = Color.argb(255, 0, 119, 32);
	        else if(seriesID == 5)color = Color.argb(255, 175, 53, 125);
	        else if(seriesID == 7)color = Color.argb(255, 125, 85, 161);
	        
	        return color;
	    }
		
		/**
		 * Reads the id from the R.string.series_id resource; text that is not an integer throws
		 * NumberFormatException.
		 */
		public Integer getSeriesID(Context c){   	
	    	return Integer.parseInt(c.getString(R.string.series_id));
	    }
		
		/**
		 * Characters left as they are: letters, digits and ! ' ( ) * - . _ ~. The range from '\''
		 * to '*' covers ' ( ) * and the range from '-' to '.' covers - and the dot.
		 */
		Boolean shouldNotEscapeChar(char cc){
	    	if(Character.isLetterOrDigit(cc)) return true;
	    	else if(cc == '!') return true;
	    	else if('\'' <= cc && cc <= '*') return true;
	    	else if('-' <= cc && cc <= '.') return true;
	    	else if(cc == '_') return true;
	    	else if(cc == '~') return true;
	    	else return false;
	    	
	    }
	    
	    /**
	     * Percent-encodes the UTF-8 bytes of uriComponent, keeping only the characters
	     * shouldNotEscapeChar allows, so "a b&é" becomes "a%20b%26%C3%A9"; a space is always %20,
	     * never +.
	     */
	    public String encodeURIComponent(String uriComponent) {
	        StringBuilder r = new StringBuilder();
	        
	        byte[] bytes = null;
		    try {
		        bytes = uriComponent.getBytes("UTF8");
		    }
		    catch (UnsupportedEncodingException e) {
		    }
	        
		    final int len = bytes.length;

		    for (int i = 0; i < len; i++) {
		    	// Casting a byte to char sign-extends negative bytes, so the test of bytes[i] >= 0
		    	// is what keeps high values from passing as letters; for a negative byte %02X
		    	// prints its unsigned form, so -61 becomes C3.
		    	char c = (char)bytes[i];
		    	
		    	// bytes of multi-byte UTF-8 sequences are always percent-encoded
		    	if(bytes[i] >= 0 && shouldNotEscapeChar(c) == true) r.append(c);
		    	else r.append(String.format("%%%02X", bytes[i]));
		    }
		   
		    return r.toString();   	
	    }
	    
	    /**
	     * Returns the R.string.series_name text as is.
	     */
	    public String getSeriesName(Context c){   	
	    	return c.getString(R.string.series_name);
	    }
		
}
