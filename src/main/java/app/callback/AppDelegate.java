/*
 * Routes chart, file-list, placement-edit and OK-button callbacks into the single object held in
 * target, casting it to the type each callback needs before acting on it. The kind field records
 * how an instance was built: kind 0 holds a context and backs a lazily created shared instance,
 * while the int-only constructor fills target with a main-looper Handler, an empty ArrayList or
 * nothing. getCallingCode does not come from any of the interfaces. It reads the device's country
 * through TelephonyManager, storing that manager in target as it goes, then maps the two-letter
 * code through two chained switches to a dialing-code string. The methods share no state besides
 * target. An instance must therefore be built around the object its callback will cast, and
 * calling getCallingCode replaces that object for any callback invoked afterwards.
 */
package app.callback;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.service.common.FileListActivity;
import com.service.secretary.CardGraphTotal;
import com.service.secretary.EditPlacement;
import com.service.secretary.ServiceDetailSave;

import app.markup.MarkupWriter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import app.model.DateValue;
import app.model.FileEntry;
import app.model.OkClickListener;

import app.attendance.StringUtils;
import app.chart.ChartListener;
import app.common.util.AppUtils;

import app.platform.PlatformCompat;
import app.report.AttendanceGraphFragment;
import app.number.NumberUtils;

/**
 * Serves many unrelated callback interfaces from one class. Each callback casts target to the type
 * it expects: a context, activities, a card or a fragment. An instance
 * only works for the callbacks matching the object it was built with, and any other callback fails
 * with ClassCastException.
 */
public final class AppDelegate
        implements PlacementChangeListener,
        OkClickListener,
        ChartListener,
        OnChartValueSelectedListener {
    /**
     * Starts as null, is assigned once by getOrCreateInstance and is then returned unchanged on
     * every later call. Neither accessor replaces or clears it once set.
     */
    public static AppDelegate instance;

    /**
     * The object every callback casts. Its runtime type decides which interface methods can run
     * without a ClassCastException. It is not final because getCallingCode overwrites it with a
     * TelephonyManager.
     */
    public Object target;
    /**
     * Records the constructor's choice: 0 from the Context constructor, otherwise the value passed
     * in. Only the int-only constructor branches on it, and no callback checks it before casting
     * target.
     */
    public final int kind;

    /**
     * Wraps an existing object as target and stores kind as given. Nothing checks that the two
     * agree, so a mismatch only shows up later as a ClassCastException inside whichever callback
     * runs.
     */
    public AppDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Chooses target from kind alone. 10 leaves it null, 14 gives a new empty ArrayList, and any
     * other value, 0 included, gets a Handler bound to the main looper.
     */
    public AppDelegate(int kind) {
        this.kind = kind;
        switch (kind) {
            // Placing default first in the source does not change matching. Java still tries the
            // explicit cases 10 and 14 before falling back to it, so kind 14 never builds a
            // Handler.
            default:
            {
                Handler hh;
                Looper l = Looper.getMainLooper();
                // On API 28 and later the public factory creates an asynchronous handler, whose
                // messages are not held back by synchronization barriers on the looper.
                if (Build.VERSION.SDK_INT >= 28) {
                    hh = Handler.createAsync(l);
                } else if (Build.VERSION.SDK_INT >= 17) {
                    // Creates an asynchronous handler through the hidden constructor
                    try {
                        // On API 17 to 27 the three-argument constructor is not public, so it is
                        // looked up by reflection. The null callback and the boolean true request
                        // an asynchronous handler with no Handler.Callback.
                        Constructor<Handler> chh = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE);
                        hh = chh.newInstance(new Object[]{l, null, true});
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        // Lookup or access failures fall back to an ordinary synchronous Handler
                        // on the same looper and log a warning, so construction still completes.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        hh = new Handler(l);
                    } catch (InvocationTargetException ite) {
                        // An exception thrown by the constructor itself is unwrapped here rather
                        // than swallowed. RuntimeExceptions and Errors propagate unchanged, and a
                        // checked cause is wrapped because this constructor declares no checked
                        // exceptions.
                        Throwable cause = ite.getCause();
                        if (cause instanceof RuntimeException) {
                            throw ((RuntimeException) cause);
                        } else if (cause instanceof Error) {
                            throw ((Error) cause);
                        } else {
                            throw new RuntimeException(cause);
                        }
                    }
                } else {
                    // Below API 17 only the plain constructor is tried, giving a synchronous
                    // handler.
                    hh = new Handler(l);
                }
                this.target = hh;
                return;
            }
            case 10:
            {
                // Kind 10 leaves target null. Every callback casts target and then dereferences
                // it, so on such an instance a callback fails with NullPointerException rather
                // than ClassCastException.
                return;
            }
            case 14:
            {
                this.target = new ArrayList<>();
                return;
            }
        }
    }

    /**
     * Converts to the application context before delegating. When this call creates the shared
     * instance, it stores that context rather than the caller's activity or service. Once the
     * instance exists, the argument is used only to reach getApplicationContext.
     */
    public static synchronized AppDelegate getInstance(Context paramContext) {
        return getOrCreateInstance(paramContext.getApplicationContext());
    }

    /**
     * Creates the kind-0 instance on the first call and returns the same object afterwards,
     * ignoring any context passed on later calls. Both static accessors synchronize on the class.
     * getInstance calls this method while already holding that monitor, which works because Java
     * monitors are reentrant. Called directly, this stores the given context unconverted.
     */
    public static synchronized AppDelegate getOrCreateInstance(Context paramContext) {
        if (instance == null) {
            instance = new AppDelegate(paramContext);
        }
        return instance;
    }

    /**
     * Kind 0 holds the application context; the shared instance serves as a lock.
     */
    public AppDelegate(Context paramContext) {
        // The Context constructor fixes kind at 0 whatever the caller wants. Callbacks that cast
        // target to an activity or fragment cannot run on instances built this way.
        this.kind = 0;
        this.target = paramContext;
    }

    // Resolves the dialing code from the network country, the SIM country or the system locale.
    public String getCallingCode(Context paramContext) {
        // Starts at 1 so that a country code matched in the first switch without an assignment
        // keeps that value. "AE" relies on this: it never sets index, so the second switch returns
        // "971".
        int index = 1;
        // "phone" is the service name behind Context.TELEPHONY_SERVICE. Storing the manager in
        // target replaces whatever the instance held before, so any callback later invoked on this
        // delegate sees a TelephonyManager.
        TelephonyManager telephonyManager = (TelephonyManager) paramContext.getSystemService("phone");
        this.target = telephonyManager;
        // Phone type 1 is TelephonyManager.PHONE_TYPE_GSM. The network country is consulted only
        // on GSM phones.
        int phoneType = telephonyManager.getPhoneType();
        String value;
        // On a non-GSM phone the || short-circuits, so getNetworkCountryIso is never called and
        // value is set to null. On GSM, an empty network country is likewise turned into null so
        // the SIM fallback runs.
        if (phoneType != 1 || StringUtils.isEmpty(value = ((TelephonyManager) this.target).getNetworkCountryIso())) {
            value = null;
        }
        if (value == null) {
            // Second source: the SIM's country, with an empty string again treated as missing.
            value = ((TelephonyManager) this.target).getSimCountryIso();
            if (StringUtils.isEmpty(value)) {
                value = null;
            }
        }
        if (value == null) {
            // Last source: the locale in the system-wide Resources configuration rather than the
            // app's own resources, so the result follows the device setting. A locale without a
            // country yields an empty string, which reaches the default case below.
            Locale locale = Resources.getSystem().getConfiguration().locale;
            value = locale != null ? locale.getCountry() : null;
        }
        if (value != null) {
            // Uppercasing with Locale.US keeps the mapping independent of the device language. A
            // lowercase ISO code such as "de" becomes "DE" even under locales with special case
            // rules for the letter i.
            value = value.toUpperCase(Locale.US);
        }
        // A String switch compares by hashCode and equals. If all three sources gave null, value
        // is still null here, and the switch throws NullPointerException instead of reaching
        // default.
        switch (value) {
            case "AD":
                index = 0;
                break;
            // "AE" deliberately has no assignment and keeps the initial index of 1. Moving or
            // removing that initial value would change its result.
            case "AE":
                break;
            case "AF":
                index = 2;
                break;
            case "AG":
                index = 3;
                break;
            case "AI":
                index = 4;
                break;
            case "AL":
                index = 5;
                break;
            case "AM":
                index = 6;
                break;
            case "AO":
                index = 7;
                break;
            case "AR":
                index = 8;
                break;
            case "AS":
                index = 9;
                break;
            case "AT":
                index = 10;
                break;
            // Worked example: "AU" sets 11, and case 11 in the second switch returns "61".
            case "AU":
                index = 11;
                break;
            case "AW":
                index = 12;
                break;
            case "AX":
                index = 13;
                break;
            case "AZ":
                index = 14;
                break;
            case "BA":
                index = 15;
                break;
            case "BB":
                index = 16;
                break;
            case "BD":
                index = 17;
                break;
            case "BE":
                index = 18;
                break;
            case "BF":
                index = 19;
                break;
            case "BG":
                index = 20;
                break;
            case "BH":
                index = 21;
                break;
            case "BI":
                index = 22;
                break;
            case "BJ":
                index = 23;
                break;
            case "BL":
                index = 24;
                break;
            case "BM":
                index = 25;
                break;
            case "BN":
                index = 26;
                break;
            case "BO":
                index = 27;
                break;
            case "BQ":
                index = 28;
                break;
            case "BR":
                index = 29;
                break;
            case "BS":
                index = 30;
                break;
            case "BT":
                index = 31;
                break;
            case "BW":
                index = 32;
                break;
            case "BY":
                index = 33;
                break;
            case "BZ":
                index = 34;
                break;
            case "CA":
                index = 35;
                break;
            // Several codes share a dialing result through separate indexes. "AU", "CC" and "CX"
            // set 11, 36 and 51, and all three of those cases return "61".
            case "CC":
                index = 36;
                break;
            case "CD":
                index = 37;
                break;
            case "CF":
                index = 38;
                break;
            case "CG":
                index = 39;
                break;
            case "CH":
                index = 40;
                break;
            case "CI":
                index = 41;
                break;
            case "CK":
                index = 42;
                break;
            case "CL":
                index = 43;
                break;
            case "CM":
                index = 44;
                break;
            case "CN":
                index = 45;
                break;
            case "CO":
                index = 46;
                break;
            case "CR":
                index = 47;
                break;
            case "CU":
                index = 48;
                break;
            case "CV":
                index = 49;
                break;
            case "CW":
                index = 50;
                break;
            case "CX":
                index = 51;
                break;
            case "CY":
                index = 52;
                break;
            case "CZ":
                index = 53;
                break;
            // Worked example: a SIM country of "de" is uppercased to "DE", sets 54 here, and the
            // second switch turns 54 into "49".
            case "DE":
                index = 54;
                break;
            case "DJ":
                index = 55;
                break;
            case "DK":
                index = 56;
                break;
            case "DM":
                index = 57;
                break;
            case "DO":
                index = 58;
                break;
            case "DZ":
                index = 59;
                break;
            case "EC":
                index = 60;
                break;
            case "EE":
                index = 61;
                break;
            case "EG":
                index = 62;
                break;
            case "EH":
                index = 63;
                break;
            case "ER":
                index = 64;
                break;
            case "ES":
                index = 65;
                break;
            case "ET":
                index = 66;
                break;
            case "FI":
                index = 67;
                break;
            case "FJ":
                index = 68;
                break;
            case "FK":
                index = 69;
                break;
            case "FM":
                index = 70;
                break;
            case "FO":
                index = 71;
                break;
            case "FR":
                index = 72;
                break;
            case "GA":
                index = 73;
                break;
            case "GB":
                index = 74;
                break;
            case "GD":
                index = 75;
                break;
            case "GE":
                index = 76;
                break;
            case "GF":
                index = 77;
                break;
            case "GG":
                index = 78;
                break;
            case "GH":
                index = 79;
                break;
            case "GI":
                index = 80;
                break;
            case "GL":
                index = 81;
                break;
            case "GM":
                index = 82;
                break;
            case "GN":
                index = 83;
                break;
            case "GP":
                index = 84;
                break;
            case "GQ":
                index = 85;
                break;
            case "GR":
                index = 86;
                break;
            case "GT":
                index = 87;
                break;
            case "GU":
                index = 88;
                break;
            case "GW":
                index = 89;
                break;
            case "GY":
                index = 90;
                break;
            case "HK":
                index = 91;
                break;
            // "HM" sets 92. In the second switch, case 92 returns a single space character, which
            // differs from the empty string returned for codes that are not listed.
            case "HM":
                index = 92;
                break;
            case "HN":
                index = 93;
                break;
            case "HR":
                index = 94;
                break;
            case "HT":
                index = 95;
                break;
            case "HU":
                index = 96;
                break;
            case "ID":
                index = 97;
                break;
            case "IE":
                index = 98;
                break;
            case "IL":
                index = 99;
                break;
            case "IM":
                index = 100;
                break;
            case "IN":
                index = 101;
                break;
            case "IO":
                index = 102;
                break;
            case "IQ":
                index = 103;
                break;
            case "IR":
                index = 104;
                break;
            case "IS":
                index = 105;
                break;
            case "IT":
                index = 106;
                break;
            case "JE":
                index = 107;
                break;
            case "JM":
                index = 108;
                break;
            case "JO":
                index = 109;
                break;
            case "JP":
                index = 110;
                break;
            case "KE":
                index = 111;
                break;
            case "KG":
                index = 112;
                break;
            case "KH":
                index = 113;
                break;
            case "KI":
                index = 114;
                break;
            case "KM":
                index = 115;
                break;
            case "KN":
                index = 116;
                break;
            case "KP":
                index = 117;
                break;
            case "KR":
                index = 118;
                break;
            case "KW":
                index = 119;
                break;
            case "KY":
                index = 120;
                break;
            case "KZ":
                index = 121;
                break;
            case "LA":
                index = 122;
                break;
            case "LB":
                index = 123;
                break;
            case "LC":
                index = 124;
                break;
            case "LI":
                index = 125;
                break;
            case "LK":
                index = 126;
                break;
            case "LR":
                index = 127;
                break;
            case "LS":
                index = 128;
                break;
            case "LT":
                index = 129;
                break;
            case "LU":
                index = 130;
                break;
            case "LV":
                index = 131;
                break;
            case "LY":
                index = 132;
                break;
            case "MA":
                index = 133;
                break;
            case "MC":
                index = 134;
                break;
            case "MD":
                index = 135;
                break;
            case "ME":
                index = 136;
                break;
            case "MF":
                index = 137;
                break;
            case "MG":
                index = 138;
                break;
            case "MH":
                index = 139;
                break;
            case "MK":
                index = 140;
                break;
            case "ML":
                index = 141;
                break;
            case "MM":
                index = 142;
                break;
            case "MN":
                index = 143;
                break;
            case "MO":
                index = 144;
                break;
            case "MP":
                index = 145;
                break;
            case "MQ":
                index = 146;
                break;
            case "MR":
                index = 147;
                break;
            case "MS":
                index = 148;
                break;
            case "MT":
                index = 149;
                break;
            case "MU":
                index = 150;
                break;
            case "MV":
                index = 151;
                break;
            case "MW":
                index = 152;
                break;
            case "MX":
                index = 153;
                break;
            case "MY":
                index = 154;
                break;
            case "MZ":
                index = 155;
                break;
            case "NA":
                index = 156;
                break;
            case "NC":
                index = 157;
                break;
            case "NE":
                index = 158;
                break;
            case "NF":
                index = 159;
                break;
            case "NG":
                index = 160;
                break;
            case "NI":
                index = 161;
                break;
            case "NL":
                index = 162;
                break;
            case "NO":
                index = 163;
                break;
            case "NP":
                index = 164;
                break;
            case "NR":
                index = 165;
                break;
            case "NU":
                index = 166;
                break;
            case "NZ":
                index = 167;
                break;
            case "OM":
                index = 168;
                break;
            case "PA":
                index = 169;
                break;
            case "PE":
                index = 170;
                break;
            case "PF":
                index = 171;
                break;
            case "PG":
                index = 172;
                break;
            case "PH":
                index = 173;
                break;
            case "PK":
                index = 174;
                break;
            case "PL":
                index = 175;
                break;
            case "PM":
                index = 176;
                break;
            case "PN":
                index = 177;
                break;
            case "PR":
                index = 178;
                break;
            case "PS":
                index = 179;
                break;
            case "PT":
                index = 180;
                break;
            case "PW":
                index = 181;
                break;
            case "PY":
                index = 182;
                break;
            case "QA":
                index = 183;
                break;
            case "RE":
                index = 184;
                break;
            case "RO":
                index = 185;
                break;
            case "RS":
                index = 186;
                break;
            case "RU":
                index = 187;
                break;
            case "RW":
                index = 188;
                break;
            case "SA":
                index = 189;
                break;
            case "SB":
                index = 190;
                break;
            case "SC":
                index = 191;
                break;
            case "SD":
                index = 192;
                break;
            case "SE":
                index = 193;
                break;
            case "SG":
                index = 194;
                break;
            case "SH":
                index = 195;
                break;
            case "SI":
                index = 196;
                break;
            case "SJ":
                index = 197;
                break;
            case "SK":
                index = 198;
                break;
            case "SL":
                index = 199;
                break;
            case "SM":
                index = 200;
                break;
            case "SN":
                index = 201;
                break;
            case "SO":
                index = 202;
                break;
            case "SR":
                index = 203;
                break;
            case "SS":
                index = 204;
                break;
            case "ST":
                index = 205;
                break;
            case "SV":
                index = 206;
                break;
            case "SX":
                index = 207;
                break;
            case "SY":
                index = 208;
                break;
            case "SZ":
                index = 209;
                break;
            case "TC":
                index = 210;
                break;
            case "TD":
                index = 211;
                break;
            case "TG":
                index = 212;
                break;
            case "TH":
                index = 213;
                break;
            case "TJ":
                index = 214;
                break;
            case "TK":
                index = 215;
                break;
            case "TL":
                index = 216;
                break;
            case "TM":
                index = 217;
                break;
            case "TN":
                index = 218;
                break;
            case "TO":
                index = 219;
                break;
            case "TR":
                index = 220;
                break;
            case "TT":
                index = 221;
                break;
            case "TV":
                index = 222;
                break;
            case "TW":
                index = 223;
                break;
            case "TZ":
                index = 224;
                break;
            case "UA":
                index = 225;
                break;
            case "UG":
                index = 226;
                break;
            // "UM" and "US" get separate indexes, 227 and 228. The second switch then folds both
            // onto "1" by letting case 227 fall through.
            case "UM":
                index = 227;
                break;
            case "US":
                index = 228;
                break;
            case "UY":
                index = 229;
                break;
            case "UZ":
                index = 230;
                break;
            case "VA":
                index = 231;
                break;
            case "VC":
                index = 232;
                break;
            case "VE":
                index = 233;
                break;
            case "VG":
                index = 234;
                break;
            case "VI":
                index = 235;
                break;
            case "VN":
                index = 236;
                break;
            case "VU":
                index = 237;
                break;
            case "WF":
                index = 238;
                break;
            case "WS":
                index = 239;
                break;
            case "YE":
                index = 240;
                break;
            case "YT":
                index = 241;
                break;
            case "ZA":
                index = 242;
                break;
            case "ZM":
                index = 243;
                break;
            case "ZW":
                index = 244;
                break;
            // Any code not listed, including the empty string from a locale with no country, gets
            // -1. No case below matches -1.
            default:
                index = -1;
                break;
        }
        // The index exists only to connect the two switches. Adding a country therefore needs a
        // new index in the first switch and a matching case here, or it silently returns "".
        // Results mix formats: bare digits such as "49", a plus sign with a hyphenated area code
        // such as "+1-268", and two codes joined by " and ", so callers cannot treat the output as
        // one plain number.
        switch (index) {
            case 0:
                return "376";
            case 1:
                return "971";
            case 2:
                return "93";
            case 3:
                return "+1-268";
            case 4:
                return "+1-264";
            case 5:
                return "355";
            case 6:
                return "374";
            case 7:
                return "244";
            case 8:
                return "54";
            case 9:
                return "+1-684";
            case 10:
                return "43";
            case 11:
                return "61";
            case 12:
                return "297";
            case 13:
                return "+358-18";
            case 14:
                return "994";
            case 15:
                return "387";
            case 16:
                return "+1-246";
            case 17:
                return "880";
            case 18:
                return "32";
            case 19:
                return "226";
            case 20:
                return "359";
            case 21:
                return "973";
            case 22:
                return "257";
            case 23:
                return "229";
            case 24:
                return "590";
            case 25:
                return "+1-441";
            case 26:
                return "673";
            case 27:
                return "591";
            case 28:
                return "599";
            case 29:
                return "55";
            case 30:
                return "+1-242";
            case 31:
                return "975";
            case 32:
                return "267";
            case 33:
                return "375";
            case 34:
                return "501";
            case 35:
                return "1";
            case 36:
                return "61";
            case 37:
                return "243";
            case 38:
                return "236";
            case 39:
                return "242";
            case 40:
                return "41";
            case 41:
                return "225";
            case 42:
                return "682";
            case 43:
                return "56";
            case 44:
                return "237";
            case 45:
                return "86";
            case 46:
                return "57";
            case 47:
                return "506";
            case 48:
                return "53";
            case 49:
                return "238";
            case 50:
                return "599";
            case 51:
                return "61";
            case 52:
                return "357";
            case 53:
                return "420";
            case 54:
                return "49";
            case 55:
                return "253";
            case 56:
                return "45";
            case 57:
                return "+1-767";
            case 58:
                // One of the results that holds two codes joined by the word "and" rather than a
                // single value.
                return "+1-809 and 1-829";
            case 59:
                return "213";
            case 60:
                return "593";
            case 61:
                return "372";
            case 62:
                return "20";
            case 63:
                return "212";
            case 64:
                return "291";
            case 65:
                return "34";
            case 66:
                return "251";
            case 67:
                return "358";
            case 68:
                return "679";
            case 69:
                return "500";
            case 70:
                return "691";
            case 71:
                return "298";
            case 72:
                return "33";
            case 73:
                return "241";
            case 74:
                return "44";
            case 75:
                return "+1-473";
            case 76:
                return "995";
            case 77:
                return "594";
            case 78:
                return "+44-1481";
            case 79:
                return "233";
            case 80:
                return "350";
            case 81:
                return "299";
            case 82:
                return "220";
            case 83:
                return "224";
            case 84:
                return "590";
            case 85:
                return "240";
            case 86:
                return "30";
            case 87:
                return "502";
            case 88:
                return "+1-671";
            case 89:
                return "245";
            case 90:
                return "592";
            case 91:
                return "852";
            case 92:
                return " ";
            case 93:
                return "504";
            case 94:
                return "385";
            case 95:
                return "509";
            case 96:
                return "36";
            case 97:
                return "62";
            case 98:
                return "353";
            case 99:
                return "972";
            case 100:
                return "+44-1624";
            case 101:
                return "91";
            case 102:
                return "246";
            case 103:
                return "964";
            case 104:
                return "98";
            case 105:
                return "354";
            case 106:
                return "39";
            case 107:
                return "+44-1534";
            case 108:
                return "+1-876";
            case 109:
                return "962";
            case 110:
                return "81";
            case 111:
                return "254";
            case 112:
                return "996";
            case 113:
                return "855";
            case 114:
                return "686";
            case 115:
                return "269";
            case 116:
                return "+1-869";
            case 117:
                return "850";
            case 118:
                return "82";
            case 119:
                return "965";
            case 120:
                return "+1-345";
            case 121:
                return "7";
            case 122:
                return "856";
            case 123:
                return "961";
            case 124:
                return "+1-758";
            case 125:
                return "423";
            case 126:
                return "94";
            case 127:
                return "231";
            case 128:
                return "266";
            case 129:
                return "370";
            case 130:
                return "352";
            case 131:
                return "371";
            case 132:
                return "218";
            case 133:
                return "212";
            case 134:
                return "377";
            case 135:
                return "373";
            case 136:
                return "382";
            case 137:
                return "590";
            case 138:
                return "261";
            case 139:
                return "692";
            case 140:
                return "389";
            case 141:
                return "223";
            case 142:
                return "95";
            case 143:
                return "976";
            case 144:
                return "853";
            case 145:
                return "+1-670";
            case 146:
                return "596";
            case 147:
                return "222";
            case 148:
                return "+1-664";
            case 149:
                return "356";
            case 150:
                return "230";
            case 151:
                return "960";
            case 152:
                return "265";
            case 153:
                return "52";
            case 154:
                return "60";
            case 155:
                return "258";
            case 156:
                return "264";
            case 157:
                return "687";
            case 158:
                return "227";
            case 159:
                return "672";
            case 160:
                return "234";
            case 161:
                return "505";
            case 162:
                return "31";
            case 163:
                return "47";
            case 164:
                return "977";
            case 165:
                return "674";
            case 166:
                return "683";
            case 167:
                return "64";
            case 168:
                return "968";
            case 169:
                return "507";
            case 170:
                return "51";
            case 171:
                return "689";
            case 172:
                return "675";
            case 173:
                return "63";
            case 174:
                return "92";
            case 175:
                return "48";
            case 176:
                return "508";
            case 177:
                return "870";
            case 178:
                return "+1-787 and 1-939";
            case 179:
                return "970";
            case 180:
                return "351";
            case 181:
                return "680";
            case 182:
                return "595";
            case 183:
                return "974";
            case 184:
                return "262";
            case 185:
                return "40";
            case 186:
                return "381";
            case 187:
                return "7";
            case 188:
                return "250";
            case 189:
                return "966";
            case 190:
                return "677";
            case 191:
                return "248";
            case 192:
                return "249";
            case 193:
                return "46";
            case 194:
                return "65";
            case 195:
                return "290";
            case 196:
                return "386";
            case 197:
                return "47";
            case 198:
                return "421";
            case 199:
                return "232";
            case 200:
                return "378";
            case 201:
                return "221";
            case 202:
                return "252";
            case 203:
                return "597";
            case 204:
                return "211";
            case 205:
                return "239";
            case 206:
                return "503";
            case 207:
                return "599";
            case 208:
                return "963";
            case 209:
                return "268";
            case 210:
                return "+1-649";
            case 211:
                return "235";
            case 212:
                return "228";
            case 213:
                return "66";
            case 214:
                return "992";
            case 215:
                return "690";
            case 216:
                return "670";
            case 217:
                return "993";
            case 218:
                return "216";
            case 219:
                return "676";
            case 220:
                return "90";
            case 221:
                return "+1-868";
            case 222:
                return "688";
            case 223:
                return "886";
            case 224:
                return "255";
            case 225:
                return "380";
            case 226:
                return "256";
            // Case 227 has no return of its own and falls through to 228, so both indexes yield
            // "1".
            case 227:
            case 228:
                return "1";
            case 229:
                return "598";
            case 230:
                return "998";
            case 231:
                return "379";
            case 232:
                return "+1-784";
            case 233:
                return "58";
            case 234:
                return "+1-284";
            case 235:
                return "+1-340";
            case 236:
                return "84";
            case 237:
                return "678";
            case 238:
                return "681";
            case 239:
                return "685";
            case 240:
                return "967";
            case 241:
                return "262";
            case 242:
                return "27";
            case 243:
                return "260";
            case 244:
                return "263";
            // Catches -1 and any other index. Every path through this switch returns a non-null
            // literal, so an unknown country gives "" rather than null.
            default:
                return "";
        }
    }

    /**
     * Requires target to be a ServiceDetailSave. It refreshes the activity's summary, selects the
     * auxiliary radio when the activity reports no pioneer report, and then enables or disables
     * hours entry according to whether the placement's edit text is non-empty.
     */
    @Override
    public void onPlacementChanged(EditPlacement placement) {
        int noneValue = ServiceDetailSave.NONE;
        // The cast happens before any work, so a delegate built around another type fails here
        // without changing the activity.
        ServiceDetailSave activity = (ServiceDetailSave) this.target;
        activity.updateSummary();
        boolean hasReport = activity.hasPioneerReport();
        // The radio is changed only when no pioneer report exists. When one does, the user's
        // current choice in the group is left alone.
        if (!hasReport) {
            activity.pioneerGroup.check(activity.auxiliaryRadio.getId());
        }
        // Non-empty placement text makes the hours field editable and returns early. Any hours
        // already entered are kept in that case.
        boolean isNotEmpty = StringUtils.isNotEmpty(placement.editText);
        if (isNotEmpty) {
            activity.hoursInput.setTextReadonly(false);
            return;
        }
        // Empty text clears the hours value before locking the field, so no earlier number stays
        // behind a read-only field.
        activity.hoursInput.clearValue();
        activity.hoursInput.setTextReadonly(true);
    }

    /**
     * Only writes an error-level log line under the tag "TAG". Clearing a chart selection changes
     * nothing in target.
     */
    @Override
    public void onNothingSelected() {
        Log.e("TAG", "onValueSelected: ");
    }

    /**
     * Requires target to be a FileListActivity. It creates a folder called name inside the
     * activity's current folder and opens it, or shows a message when no folder results. The
     * action argument is not read. When currentFolder is null the method returns without creating
     * anything or showing a message.
     */
    @Override
    public void onOkClicked(int action, String name) {
        FileListActivity activity = (FileListActivity) this.target;
        FileEntry file = null;
        if (activity.currentFolder != null) {
            // Two storage paths follow: document-provider URIs when useStorageAccess is set, plain
            // java.io.File paths otherwise.
            if (activity.useStorageAccess) {
                // The condition holds only on API 21 and above. On 21 the XOR gives 1^1 = 0, which
                // equals 0, so creation runs. On 19 it gives 0^1 = 1, so creation is skipped, file
                // stays null and the failure message below is shown.
                if ((((Build.VERSION.SDK_INT >= 21) ? 1 : 0) ^ 1) == 0) {
                    try {
                        // The folder is created under the current folder's document URI. A null
                        // Uri means nothing was created, and it also leads to the failure message.
                        Uri child = PlatformCompat.createDirectory(activity.getContentResolver(), activity.currentFolder.documentUri, name);
                        if (child != null) {
                            // The entry's time comes from the device clock at creation rather than
                            // from the provider. The id is read back from the new Uri, and the
                            // entry is given size 0, the flag true, the parent folder and the Uri.
                            long longValue = Calendar.getInstance().getTimeInMillis();
                            file = new FileEntry(DocumentsContract.getDocumentId(child), name, longValue, 0L, true, activity.currentFolder, child);
                        }
                    } catch (Exception ex) {
                        // Provider exceptions go to AppUtils.handleException, and execution then
                        // continues with file still null. The failure message is therefore shown
                        // after the handler as well.
                        AppUtils.handleException(ex, activity);
                    }
                }
            } else {
                // The plain-file path builds the child under the current folder's File. It wraps
                // the child only when makeDirectory reports success.
                File child2 = new File(activity.currentFolder.file, name);
                if (AppUtils.makeDirectory(child2)) {
                    file = new FileEntry(child2, activity.currentFolder);
                }
            }
            // One message covers every failure: API below 21, a null Uri, an exception from the
            // provider, or makeDirectory returning false.
            if (file == null) {
                AppUtils.showMessage(activity, activity.getString(2131755246), 0);
            } else {
                // On success the new folder is opened at once through the activity.
                activity.open(file);
            }
        }
    }

    /**
     * Requires target to be a CardGraphTotal. A tapped chart entry becomes a date: the period's
     * date is shifted by the entry's x position, and the result goes to the card's listener
     * together with the entry's data.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        CardGraphTotal activity = (CardGraphTotal) this.target;
        DateValue timeCard;
        timeCard = activity.period.getDate();
        // x is rounded with NumberUtils.round at zero decimal places and narrowed to int before
        // being added. The offset applied to the date is therefore always a whole number.
        timeCard.add((int) NumberUtils.round(e.getX(), 0));
        // The writer pairs the card's source with the shifted date. It is built before the
        // listener check, so it is created even when nobody receives it.
        MarkupWriter did = new MarkupWriter(activity.source, timeCard);
        // The entry's data must be an Integer. Any other type throws ClassCastException, and null
        // throws NullPointerException on unboxing. Both happen before the listener check, so they
        // occur even with no listener attached.
        int hours = (Integer) (e.getData());
        ChartListener listener = activity.listener;
        // With no listener set, the tap does nothing beyond the date shift and writer construction
        // above.
        if (listener != null) {
            listener.dispatchResult(did, hours);
        }
    }

    /**
     * Requires target to be an AttendanceGraphFragment and forwards the writer to the fragment's
     * callbacks. This class implements ChartListener, so a delegate built around such a fragment
     * can serve as a CardGraphTotal's listener, letting onValueSelected feed this method.
     */
    @Override
    public void dispatchResult(MarkupWriter did, int hours) {
        AttendanceGraphFragment fragment = (AttendanceGraphFragment) this.target;
        // The fragment's callbacks field must be non-null at this point, or the call throws
        // NullPointerException.
        fragment.callbacks.select(did);
    }
}
