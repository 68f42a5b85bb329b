/*
 * Builds the About section of the settings screen by attaching an action to each preference found
 * by its key. Both constructors call LoadPreferences once, and it uses findPreference, mContext
 * and mActivity from PreferenceBase. The actions send a support email, open web pages, open the
 * store page, share a recommendation, show the version, show a what's-new dialog built from two
 * resource arrays, and open a privacy policy page chosen by resource flags. Each key must exist in
 * the loaded preference XML, because every lookup is cast and used without a null check.
 */
package com.service.common.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.widget.Toast;

import com.service.common.R;

import app.markup.MarkupWriter;
import app.model.DialogActionListener;

public class AboutPreference extends PreferenceBase {

    /**
     * Reads the label through its resource ID, so the manifest label must be a string resource for
     * getString to succeed.
     */
    private static String getAppName(Context context) {
		return context.getString(context.getApplicationInfo().labelRes);
    }

    public static String getAppNameVersion(Context context) {
		String sRet = getAppName(context);
		String sV = app.error.AppUtils.getAppVersion(context);
		// The version is wrapped in parentheses only when it is non-empty. For example, name "Foo"
		// and version "1.2" give "Foo (1.2)", and an empty version gives "Foo".
		if (!app.attendance.StringUtils.isNullOrEmpty(sV)) sV = " (" + sV + ")";
		sRet += sV;
		return sRet;
    }

    private String getAppNameVersion() {
    	return getAppNameVersion(mContext);
    }
    
    
    public AboutPreference(PreferenceActivity activity) {
        super(activity);
        LoadPreferences();
    }

    public AboutPreference(PreferenceFragment fragment) {
        super(fragment);
        LoadPreferences();
    }

    private void LoadPreferences() {
        // BEGIN PrefAbout
        // PrefSupportDeveloper
        PreferenceScreen prefSupportDeveloper = (PreferenceScreen)findPreference("PrefSupportDeveloper");
        // Both email handlers pass the name-plus-version string. This one also adds the support
        // dialog text as a third argument, where the next handler passes null.
        prefSupportDeveloper.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	app.error.AppUtils.sendSupportEmail(mContext,
            			getAppNameVersion(),
            			mContext.getString(R.string.dialog_support));
            	// Returning true marks the click as handled, so the framework does nothing more
            	// with it.
            	return true;
            }
        });

        // PrefAboutDeveloper
        PreferenceScreen prefAboutDeveloper = (PreferenceScreen)findPreference("PrefAboutDeveloper");
        prefAboutDeveloper.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	app.error.AppUtils.sendSupportEmail(mContext,
            			getAppNameVersion(),
            			null);
            	return true;
            }
        });

        // PrefAboutVideos: the playlist, or the channel when no playlist is set
        String sUriVideosDefault = "https://www.youtube.com/@ExampleChannel";
        String sUriVideosPlaylist = "https://www.youtube.com/playlist?list=PLexamplePlaylist";
        // Both values are fixed literals, so the playlist string is chosen. The channel string is
        // used only if the playlist literal becomes empty.
        String sUriVideos = app.attendance.StringUtils.isNullOrEmpty(sUriVideosPlaylist) ? sUriVideosDefault : sUriVideosPlaylist;
        
        PreferenceScreen prefAboutVideos = (PreferenceScreen)findPreference("PrefAboutVideos");
        Intent intentVideos = new Intent(Intent.ACTION_VIEW, Uri.parse(sUriVideos));
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intentVideos.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The preference has no click listener, so the framework starts this intent when it is
        // tapped.
        prefAboutVideos.setIntent(intentVideos);        
        prefAboutVideos.setSummary(getSummaryTip(R.string.menu_videos, R.string.http_cq));
        
        PreferenceScreen prefAboutRate = (PreferenceScreen) findPreference("PrefAboutRate");
        prefAboutRate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
            	// Starting from the activity means the intent needs no new-task flag.
            	Context context = mActivity;
                final String packageName = context.getPackageName();
                try {
                	context.startActivity(new Intent(
                			Intent.ACTION_VIEW,
                			Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                } catch (Exception e) {
                	app.error.AppUtils.handleException(e, context);
                }
    			return true;
            }
        });
        
        PreferenceScreen prefAboutRecommend = (PreferenceScreen) findPreference("PrefAboutRecommend");
        prefAboutRecommend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
            	Context context = mContext;
            	String appName = context.getString(context.getApplicationInfo().labelRes);
            	// The message is a newline followed by the store link for this package. The app
            	// name is passed to shareText as a separate argument.
            	String msg = "\n"
            			+ "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            	app.error.AppUtils.shareText(context,
            			context.getString(R.string.app_recommend), appName, msg);
            	return true;
            }
        });
        
        PreferenceScreen prefAboutVersion = (PreferenceScreen) findPreference("PrefAboutVersion");
        // The summary shows the same version string that getAppNameVersion puts in parentheses.
        prefAboutVersion.setSummary(app.error.AppUtils.getAppVersion(mActivity));

        PreferenceScreen prefAboutVersionWhatsNew = (PreferenceScreen) findPreference("PrefAboutVersionWhatsNew");
        prefAboutVersionWhatsNew.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	Context context = mContext;
            	try {
            		// version codes and their release notes
            		int[] versions = context.getResources().getIntArray(2130903051);
            		String[] descriptions = context.getResources().getStringArray(2130903050);
            		MarkupWriter out = new MarkupWriter(context);
            		// Walks from the last entry to the first, so the last array entry is listed at
            		// the top of the dialog.
            		for (int i = versions.length - 1; i >= 0; i--) {
            			String description = descriptions[i];
            			// Versions with an empty description are skipped. For example, versions
            			// {10, 11} with descriptions {"", "Fixes"} produce only the block for 11.
            			if (!app.attendance.StringUtils.isNullOrEmpty(description)) {
            				out.appendLineBreak();
            				String appVersion = String.valueOf(versions[i]);
            				String headerLine = app.attendance.StringUtils.formatString(context,
            						context.getString(R.string.app_newversion), appVersion);
            				out.appendBoldLine(headerLine);
            				String tabPadding = "\u00A0\u00A0\u00A0";
            				((StringBuilder) out.state).append(tabPadding
                                        .replace("\n", "<br></br>"));
            				((StringBuilder) out.state)
                                        .append(description.replace("\n", "<br></br>\u00A0\u00A0\u00A0")
                                                .replace("\n", "<br></br>"));
            				out.appendLineBreak();
            			}
            		}
            		// The buffer stays empty only when every description was empty. In that case a
            		// toast replaces an empty dialog.
            		if (((StringBuilder) out.state).length() == 0) {
            			app.error.AppUtils.showToast(context,
            					context.getString(R.string.contact_data_none),
            					Toast.LENGTH_SHORT);
            		} else {
            			// Html.fromHtml renders the collected markup. Because the dialog is not
            			// cancelable, only its buttons close it. The neutral button hands the same
            			// writer to DialogActionListener.
            			new AlertDialog.Builder(context)
            			.setIcon(app.common.util.AppUtils.getTintedIcon(context, R.drawable.markup_html))
            			.setTitle(R.string.app_whatsnew)
            			.setIcon(app.common.util.AppUtils.getTintedIcon(context, R.drawable.markup_html))
            			.setMessage(Html.fromHtml(out.toString()))
            			.setPositiveButton(android.R.string.ok, null)
            			.setNeutralButton(R.string.write_main_html,
            					new DialogActionListener(context, out, 2))
            			.setCancelable(false)
            			.show();
            		}
            	} catch (Exception e) {
            		app.error.AppUtils.handleException(e, context);
            	}
            	return true;
            }
        });
                
        PreferenceScreen prefAboutPrivacyPolicy = (PreferenceScreen) findPreference("PrefAboutPrivacyPolicy");
        if (mContext.getResources().getBoolean(R.bool.app_plc)) {
        	// The title is swapped only when the app_plc flag is set. The click handler below
        	// checks the same flag again.
        	prefAboutPrivacyPolicy.setTitle(R.string.pp_policy);
        }
        prefAboutPrivacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
				try {
					String sUri = null;
					// The flags are checked in order, and the first true one wins. If both flags
					// are true, the first URL is used and app_plc is ignored.
					if (mActivity.getResources().getBoolean(2131034116)) {
						// APP WITH ADS
						sUri = "https://sites.google.com/view/sample-ads-privacypolicy";
					} else if (mActivity.getResources().getBoolean(R.bool.app_plc)) {
						// APP PLC
						sUri = "https://sites.google.com/view/sample-plc-privacypolicy";
					} else {
						sUri = "https://sites.google.com/view/sample-privacypolicy";
					}	
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUri));
					// As with the videos link, the browser is not kept in history. A launch
					// failure is shown through showActivityError.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					mActivity.startActivity(intent);
				} catch (Exception e) {
					app.error.AppUtils.showActivityError(e, mActivity);
				}
                return true;
            }
        });
        
        if (mContext.getResources().getBoolean(2131034116)) {
            PreferenceCategory prefAbout = (PreferenceCategory)findPreference("PrefAbout");
        }
    }    // END PrefAbout
}
