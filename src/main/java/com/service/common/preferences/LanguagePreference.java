/*
 * Builds and wires the display and language preference screen. It fills list preferences for app
 * language, theme, date format, first day of week and hour format, keeps each summary in step with
 * its value, and removes or disables entries that resource flags or the OS level rule out. A
 * translation export starts from a language list and asks for a target language in a dialog. On a
 * worker thread it then switches the app resources to each locale in turn, collects matching
 * string resources into ResourceItem rows and writes them to an XLSX workbook whose formulas check
 * the translations. The chosen language pair is kept in fields, saved and restored with instance
 * state, and reused when a permission result arrives; static helpers let other code read the
 * stored date, first-day, hour and theme choices without an instance.
 */
package com.service.common.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.AbsListView;

import androidx.appcompat.app.AppCompatDelegate;

import com.service.secretary.MyApplication;
import com.service.secretary.R;

import app.action.ExportType;
import app.action.StorageFile;
import app.attendance.StringUtils;
import app.common.util.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import spreadsheet.Border;
import spreadsheet.CellStyle;
import spreadsheet.Color;
import spreadsheet.Font;
import spreadsheet.Row;
import spreadsheet.RowStyle;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;
import app.util.GeneralUtils;

/**
 * Constructing this class binds every preference at once, so each key looked up in LoadPreferences
 * must exist on the screen, because the results are used without null checks.
 */
public class LanguagePreference extends PreferenceBase
{
    private static final String KeyPrefCategoryDisplay = "prefDisplay";
    private static final String KeyPrefDateFormat = "prefDateFormat";
    private static final String KeyPrefDateFirstDay = "prefDateFirstDay";
    private static final String KeyPrefHourFormat = "prefHourFormat";
    /**
     * Public, so other code can read the selected app language under this key; its values come
     * from ListLanguagesIso.
     */
    public static final String KeyPrefConflanguage = "prefConflanguage";
    private static final String KEY_prefConfTheme = "prefConfTheme";

    private ListPreference prefHourFormat;
    private ListPreference prefConfTheme;
    private ListPreference prefDateFormat;
    private ListPreference prefDateFirstDay;

    /**
     * Stored values of the date-format list. Values 1 to 3 are also indexes into getEntriesDialog
     * and getEntriesPattern, and 0 means the system format.
     */
    private static final String DateFormatSystem = "0";
    private static final String DateFormatDDMMYYYY = "1";
    private static final String DateFormatYYYYMMDD = "2";
    private static final String DateFormatMMDDYYYY = "3";

    /**
     * Stored hour-format values; parsed as ints they equal the entry constants below, which
     * UseFormat12H compares against.
     */
    private static final String HourFormatSystem = "0";
    private static final String HourFormat12H = "1";
    private static final String HourFormat24H = "2";

    private static final int entryDefaultSystem = 0;
    private static final int entry12H = 1;
    private static final int entry24H = 2;

    /**
     * Bundle keys under which the pending export pair survives activity recreation.
     */
    private static final String KEY_TranslateFrom = "TranslateFrom";
    private static final String KEY_TranslateTo = "TranslateTo";
    /**
     * Source locale ISO value and target position in the translation dialog. They are set when the
     * dialog is confirmed and read by ExportExcelTranslation, including when
     * onRequestPermissionsResult runs it again.
     */
    private String exportTranslationFrom;
    private int exportTranslationTo;

    /**
     * Runs the export on a new thread so resource switching and workbook writing stay off the UI
     * thread; it uses the field values at the moment the Runnable is built.
     */
    private void ExportExcelTranslation()
    {
        Thread t = new Thread(GetRunnableExport(mActivity, exportTranslationFrom, exportTranslationTo));
        t.start();
    }

    /**
     * The parameters shadow the fields, so the Runnable works only on the values passed in. Errors
     * and exceptions are caught separately and reported through different AppUtils helpers.
     */
    private Runnable GetRunnableExport(final Activity mActivity, final String exportTranslationFrom, final int exportTranslationTo)
    {
        return new Runnable()
        {
            public void run()
            {
                try
                {
                    StorageFile targetFile = AppUtils.getXlsExportTarget(mActivity);
                    // Nothing is exported unless requestStoragePermission returns true; otherwise
                    // the export waits for a later call, such as the one
                    // onRequestPermissionsResult makes.
                    if (targetFile.requestStoragePermission(mActivity))
                    {
                        AppUtils.showShortToastRes(mContext, R.string.txtForkProcess);
                        final String subject = mActivity.getString(R.string.txtTranslation);
                        Uri uri = ExportResourcesToXLSX(mActivity, exportTranslationFrom, exportTranslationTo, targetFile);
                        // A null Uri means the export failed and was already reported inside
                        // ExportResourcesToXLSX, so nothing is shared.
                        if (uri != null)
                        {
                            AppUtils.exportXlsx(ExportType.Export, uri, mActivity, subject, getLanguageName(exportTranslationTo), 0,
                                    R.drawable.abc_language, null, "");
                        }
                    }
                }
                catch (Error e)
                {
                    AppUtils.showError(e, mActivity);
                }
                catch (Exception e)
                {
                    AppUtils.showActivityError(e, mActivity);
                }
            }
        };
    }

    /**
     * Dialog positions are one less than the indexes into the language arrays, because the dialog
     * list drops the first array entry; position 0 reads array index 1. The last position is the
     * Other choice and returns the plain label.
     */
    private String getLanguageName(int languagePosition)
    {
        if (isOtherLanguage(languagePosition))
            return Other;
        String[] languages = mContext.getResources().getStringArray(R.array.ListTranslationLanguages);
        return languages[languagePosition+1];
    }

    /**
     * Same position mapping as getLanguageName, but returns the ISO code used to build a locale;
     * Other yields the plain Other label instead of a code.
     */
    private String getLanguage(int languagePosition)
    {
        if (isOtherLanguage(languagePosition))
            return Other;
        String[] languages = mContext.getResources().getStringArray(R.array.ListTranslationLanguagesIso);
        return languages[languagePosition+1];
    }

    /**
     * True for the last dialog position, which holds the Other (ISO 639-1) choice rather than a
     * real language. This relies on ListTranslationLanguages and ListTranslationLanguagesIso
     * having the same length, because the dialog is built from the first and this test uses the
     * second.
     */
    private boolean isOtherLanguage(int languagePosition)
    {
        return languagePosition == mContext.getResources().getStringArray(R.array.ListTranslationLanguagesIso).length-1;
    }

    /**
     * One exported string row: the resource id and name, its source and target text with real line
     * breaks written as backslash-n, and a note for translators in Obs.
     */
    public static class ResourceItem
    {
        public int Id;
        public String Key;
        public String ValueFrom;
        public String ValueTo;
        /**
         * 0 marks a plain string, -1 a string-array item picked by Index, and any other value a
         * plural looked up with that quantity; the export loop branches on this.
         */
        public int Quantity;
        public int Index;
        public String Obs;

        /**
         * Builds the translator note from the key suffix, where only the first matching suffix
         * counts, and from placeholders in the source text; each part ends in a semicolon and a
         * space.
         */
        public ResourceItem(int id, String key, String valueFrom)
        {
            Id = id;
            Key = key;
            ValueFrom = GetStringRes(valueFrom);
            Quantity = 0;
            Index = -1;

            StringBuilder sb = new StringBuilder();
            if (key.endsWith("_plural"))
                sb.append("plural; ");
            else if (key.endsWith("_short"))
                sb.append("if too long, use shorter word; ");
            else if (key.endsWith("_abrev"))
                sb.append("abbreviated; ");
            else if (key.endsWith("_feminine"))
                sb.append("feminine; ");
            else if (key.equals("com_alphabet"))
                sb.append("The alphabet, for indexing purpose; ");

            // The checks run on the escaped text, so a real line break in the resource is what
            // matches the literal backslash-n here.
            if (ValueFrom.contains("\\n"))
                sb.append("\\n is a break line; ");
            if (ValueFrom.contains("%d"))
                sb.append("%d is a numeric parameter; ");
            if (ValueFrom.contains("%s"))
                sb.append("%s is a parameter; ");
            // Wraps the parts in parentheses and drops the last separator. The insert runs first
            // and grows the length by one, so length minus 2 cuts exactly the trailing semicolon
            // and space: for key com_x_plural with text Hello %s, the builder holds "plural; %s is
            // a parameter; " and Obs becomes (plural; %s is a parameter).
            if (sb.length() > 0)
                Obs = sb.insert(0, "(").substring(0, sb.length()-2).concat(")");
        }

        /**
         * Plural-form row: Obs shows =1 for quantity one and >1 for any other quantity, including
         * 0 or negative values.
         */
        public ResourceItem(int id, String key, String valueFrom, int quantity)
        {
            Id = id;
            Key = key;
            ValueFrom = GetStringRes(valueFrom);
            Quantity = quantity;
            Index = -1;
            if (quantity == 1)
                Obs = "=1";
            else Obs = ">1";
        }

        /**
         * String-array row for the element at index; Quantity -1 tells the export loop to read the
         * target from the array. No Obs is set, so it stays null.
         */
        public ResourceItem(int id, String key, String[] valueFrom, int index)
        {
            Id = id;
            Key = key;
            ValueFrom = GetStringRes(valueFrom[index]);
            Quantity = -1;
            Index = index;
        }

        /**
         * Escapes each real newline as backslash-n so the value stays on one line in its cell and
         * matches the escaped source text.
         */
        private String GetStringRes(String value)
        {
            return value.replace("\n", "\\n");
        }

        /**
         * A target identical to the source is stored as empty, so untranslated strings show a
         * blank target cell and both the validation and XML formulas leave their cells blank.
         */
        public void setValueTo(String valueTo)
        {
            valueTo = GetStringRes(valueTo);
            if (valueTo.equals(ValueFrom))
                valueTo = "";
            ValueTo = valueTo;
        }
    }

    public LanguagePreference(PreferenceActivity activity)
    {
        super(activity);
        LoadPreferences();
    }

    public LanguagePreference(PreferenceFragment fragment)
    {
        super(fragment);
        LoadPreferences();
    }

    /**
     * Binds listeners for every preference on the screen; the theme, date and hour sections either
     * wire a listener or disable or remove their preference, depending on the OS level and
     * resource flags.
     */
    private void LoadPreferences()
    {
        MyApplication application = (MyApplication)mContext.getApplicationContext();

        ListPreference prefLanguage = (ListPreference)findPreference(KeyPrefConflanguage);
        prefLanguage.setEntries(R.array.ListLanguages);
        prefLanguage.setEntryValues(R.array.ListLanguagesIso);

        // A stored value that matches none of the entry values gives no entry, so the first
        // language is selected to keep the summary filled.
        if (prefLanguage.getEntry() == null)
            prefLanguage.setValueIndex(0);
        prefLanguage.setSummary(prefLanguage.getEntry());
        // Accepts the change, flags the data for backup and restarts the activity so the new
        // locale can take effect.
        prefLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                backupManagerDataChanged();
                restartActivity();
                return true;
            }
        });

        // Conf Theme
        prefConfTheme = (ListPreference)findPreference(KEY_prefConfTheme);
        // The theme list is active on API levels with application night mode (31 and up), or on
        // the legacy path (API 29 and 30 on screens that are not small).
        if (HasApplicationNightMode() || IsNightModeLegacyEnabled(mContext))
        {
            setSummaryPrefConfTheme();
            prefConfTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                    {
                        public boolean onPreferenceChange(Preference preference, Object newValue)
                        {
                            backupManagerDataChanged();
                            String prefTheme = (String)newValue;
                            // A non-numeric value falls back to 0; the int goes straight to
                            // UiModeManager on newer systems or through setDefaultNightModeLegacy
                            // otherwise.
                            int mode = GeneralUtils.parseIntSafe(0, prefTheme);
                            if (HasApplicationNightMode())
                            {
                                UiModeManager uiModeManager = (UiModeManager) mActivity.getSystemService(Context.UI_MODE_SERVICE);
                                uiModeManager.setApplicationNightMode(mode);
                                setSummaryPrefConfTheme(prefTheme);
                            }
                            else
                            {
                                setDefaultNightModeLegacy(mode);
                                setSummaryPrefConfTheme(prefTheme);
                            }
                            return true;
                        }
                    });
        }
        else
        {
            // With the list disabled, the summary shows the entry for value 1 below API 29 and for
            // 0 from API 29 on; the stored value itself is not changed.
            String value = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? "1" : "0";
            setSummaryPrefConfTheme(value);
            prefConfTheme.setEnabled(false);
        }

        // Date/hour format
        PreferenceCategory catDisplay = (PreferenceCategory)findPreference(KeyPrefCategoryDisplay);
        prefDateFormat = (ListPreference)findPreference(KeyPrefDateFormat);
        prefDateFirstDay = (ListPreference)findPreference(KeyPrefDateFirstDay);

        // Date format and first day of week are shown only when this resource flag is set;
        // otherwise both are removed from the display category.
        if (mContext.getResources().getBoolean(R.bool.prefDateFormatVisible))
        {
            LoadPrefDateFormatEntries();
            setSummaryPrefDateFormat();
            prefDateFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    setSummaryPrefDateFormat((String)newValue);
                    backupManagerDataChanged();
                    return true;
                }
            });

            // First day of week needs API 21 or higher, per FirstDayOfWeekAvailable; below that,
            // only this one preference is removed.
            if (FirstDayOfWeekAvailable())
            {
                LoadPrefDateFirstDayEntries();
                setSummaryPrefDateFirstDay();
                prefDateFirstDay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                {
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        setSummaryPrefDateFirstDay((String)newValue);
                        backupManagerDataChanged();
                        return true;
                    }
                });
            }
            else catDisplay.removePreference(prefDateFirstDay);
        }
        else
        {
            catDisplay.removePreference(prefDateFormat);
            catDisplay.removePreference(prefDateFirstDay);
        }

        prefHourFormat = (ListPreference)findPreference(KeyPrefHourFormat);
        // The hour format follows the same pattern as the date format, under its own resource
        // flag.
        if (mContext.getResources().getBoolean(R.bool.prefHourFormatVisible))
        {
            LoadPrefHourFormatEntries();
            setSummaryPrefHourFormat();
            prefHourFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    setSummaryPrefHourFormat((String)newValue);
                    backupManagerDataChanged();
                    return true;
                }
            });
        }
        else catDisplay.removePreference(prefHourFormat);

        // This list acts only as a trigger for the export dialog: its value is cleared on each
        // load, and picking a source language opens the target-language dialog.
        final ListPreference prefLanguageTranslate = (ListPreference)findPreference("prefLanguageTranslate");
        prefLanguageTranslate.setEntries(R.array.ListTranslationLanguages);
        prefLanguageTranslate.setEntryValues(R.array.ListTranslationLanguagesIso);
        prefLanguageTranslate.setValue(null);
        prefLanguageTranslate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // From is the ISO value of the chosen source language, and it also selects the
                // label shown in the dialog title.
                final String From = (String)newValue;

                String[] entries = mContext.getResources().getStringArray(R.array.ListTranslationLanguages);
                // Shifts every entry one place left, dropping the first, and puts the Other choice
                // in the freed last slot; getLanguageName, getLanguage and isOtherLanguage all
                // expect this layout.
                for(int i = 0; i < entries.length-1; i++)
                    entries[i] = entries[i+1];
                entries[entries.length-1] = Other_ISO;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.txtLanguageSelectTranslation,
                        prefLanguageTranslate.getEntries()[prefLanguageTranslate.findIndexOfValue(From)]));
                // The last item, Other, is checked at first, and clicking an item only moves the
                // check; the choice is read when OK is pressed.
                builder.setSingleChoiceItems(entries, entries.length-1, null);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        AlertDialog adlg = (AlertDialog)dialog;
                        AbsListView lv = adlg.getListView();
                        exportTranslationFrom = From;
                        // The checked position becomes the target; if Other is still checked, no
                        // target strings are loaded in the export.
                        exportTranslationTo = lv.getCheckedItemPosition();
                        ExportExcelTranslation();
                    }
                });
                builder.setCancelable(true);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                return true;
            }
        });
    }

    /**
     * Label for the last dialog choice; when it is picked, getLanguage and getLanguageName return
     * Other instead, and that names the target column and the file.
     */
    private final String Other_ISO = "Other (ISO 639-1)";
    private final String Other = "Other";

    private String GetValidPunctuation(String punctuation)
    {
        // Ponto de interrogação precisa escape na pesquisa da função SEARCH
        return punctuation.equals("?") ?
                "~".concat(punctuation) : punctuation;
    }

    /**
     * Builds an Excel IF that yields x when the punctuation occurs in exactly one of column B
     * (source) and column C (target) of the row, and otherwise yields the validation formula
     * passed in. IFERROR turns a failed SEARCH into -1, so a missing character counts as absent
     * instead of raising an error.
     */
    private String GetFormulaSearch(final String row, String punctuation, String validation)
    {
        punctuation = GetValidPunctuation(punctuation);
        return "IF(IFError(IF(SEARCH(\"" + punctuation + "\", B" + row + ")>0,1,-1),-1)" +
                "<>IFError(IF(SEARCH(\"" + punctuation + "\", C" + row + ")>0,1,-1),-1), \"x\", " +
                validation + ")";
    }

    /**
     * Yields x when the first characters of B and C differ in case, each compared with its own
     * lowercase form through EXACT; otherwise it falls through to validation.
     */
    private String GetFormulaCheckCase(final String row, String validation)
    {
        return "IF(EXACT(LEFT(B" + row + ",1), lower(LEFT(B" + row + ",1)))" +
                "<>EXACT(LEFT(C" + row + ",1), lower(LEFT(C" + row + ",1))), \"x\", " +
                validation + ")";
    }

    /**
     * Yields x when only one of B and C ends with the given punctuation; otherwise it falls
     * through to validation.
     */
    private String GetFormulaCheckLast(final String row, String punctuation, String validation)
    {
        punctuation = GetValidPunctuation(punctuation);
        return "IF(EXACT(RIGHT(B" + row + ",1), \"" + punctuation + "\")" +
                " <> EXACT(RIGHT(C" + row + ",1), \"" + punctuation + "\"), \"x\", " +
                validation + ")";
    }

    /**
     * Nests the checks so that each new one wraps the previous formula as its fallback, and any
     * failing check gives x. With row 5, B5 Hello %s and C5 Hola, the %s search finds 1 in B and
     * -1 in C, so the cell shows x; when every check passes, the innermost empty string is shown.
     */
    private String GetFormulaValidation(final String row)
    {
        // Innermost result: an empty string literal in formula syntax.
        String format = "\"\"";
        format = GetFormulaSearch(row, "%d", format);
        format = GetFormulaSearch(row, "%s", format);
        format = GetFormulaCheckCase(row, format);
        format = GetFormulaCheckLast(row, ".", format);
        format = GetFormulaCheckLast(row, ",", format);
        format = GetFormulaSearch(row, "…", format);
        format = GetFormulaSearch(row, ":", format);
        format = GetFormulaSearch(row, "!", format);
        format = GetFormulaSearch(row, "?", format);
        // Skip the checks when there is no translation or the original is at most one character
        return "IF(OR(C" + row + "=\"\", LEN(B" + row + ")<=1), \"\", " + format + ")";
    }

    /**
     * Reads both texts by switching the shared Resources first to the source locale and then to
     * the target locale, builds the workbook, and saves it through targetFile. It returns the
     * saved file's Uri, or null after logging the last key and id reached and reporting the error.
     */
    private Uri ExportResourcesToXLSX(final Activity mActivity, final String from, final int XLS_SHEET, StorageFile targetFile)
    {
        String key = null;
        int id = 0;
        try
        {
            MyApplication application = (MyApplication)mContext.getApplicationContext();
            // A fresh Configuration that carries only the locale is applied to the app's
            // Resources, so every lookup after this reads the source language until the locale
            // changes again.
            Configuration config = new Configuration();
            config.locale = GeneralUtils.parseLocale(from);
            Resources res = mContext.getResources();
            res.updateConfiguration(config, null);
            ArrayList<ResourceItem> arrayList = new ArrayList<>();

            // Reads every string resource name by reflection on the generated R.string class and
            // keeps only keys with an exported prefix. The key and id are declared outside the try
            // so the catch can log where the loop stopped.
            Field[] fields = R.string.class.getFields();
            for (Field f : fields)
            {
                key = f.getName();
                if (translateResource(key))
                {
                    // The R.string fields are static, so the object passed to getInt is ignored.
                    id = f.getInt(R.class);
                    arrayList.add(new ResourceItem(id, key, res.getString(id)));
                }
            }

            // XLS_SHEET is the dialog position of the target language, mapped to its ISO code or
            // to Other.
            String language = getLanguage(XLS_SHEET);
            if (!isOtherLanguage(XLS_SHEET))
            {
                config.locale = GeneralUtils.parseLocale(language);
                res.updateConfiguration(config, null);
                // Re-reads each collected resource by id under the target locale; setValueTo
                // blanks any value equal to the source.
                for (ResourceItem items : arrayList)
                {
                    if (items.Quantity == -1)
                        items.setValueTo(res.getStringArray(items.Id)[items.Index]);
                    else if (items.Quantity != 0)
                        items.setValueTo(res.getQuantityString(items.Id, items.Quantity));
                    else
                        items.setValueTo(res.getString(items.Id));
                }
            }

            Workbook book = new Workbook();
            Worksheet sheet = book.addWorksheet("Strings");

            CellStyle cellLockedStyle = book.createCellStyle();
            Border cellLockedBorder = new Border(1, null);
            cellLockedStyle.setBorder(cellLockedBorder);
            cellLockedBorder.setLocked(1);

            RowStyle rowLockedStyle = book.createRowStyle();
            rowLockedStyle.setApplyFill(true);
            rowLockedStyle.setFill(new Color(4, null));
            CellStyle cellHeaderLockedStyle = book.createCellStyle(rowLockedStyle);
            cellHeaderLockedStyle.setBorder(new Border(3, null));

            // Sets up the columns that the rows below fill: A key, B source, C target, D notes, E
            // validation formula, F copy of the target, G change marker, H XML line.
            sheet.addColumn(0, 0).setSpan(1); sheet.addColumn(32, 1).setStyle(cellLockedStyle);
            sheet.addColumn(32, 2).setStyle(cellLockedStyle);
            sheet.addColumn(32, 3).setStyle(cellLockedStyle);
            sheet.addColumn(16, 4).setStyle(cellHeaderLockedStyle);
            sheet.addColumn(0, 5).setSpan(1); sheet.addColumn(0, 6).setSpan(1).setStyle(cellHeaderLockedStyle);
            sheet.addColumn(0, 7).setSpan(1);

            RowStyle rowStyle = book.createRowStyle();
            rowStyle.setApplyFill(true);
            Font rowFont = book.createFont();
            rowFont.getWeight().setValue(3);
            CellStyle row = book.createCellStyle(rowStyle);
            row.setFont(rowFont);

            int hCell = 0;
            Row rowHeader = sheet.addRow();
            // The header row uses the same column order; the target header is the ISO code or
            // Other.
            rowHeader.addCell(hCell++, "Key").setStyle(row);
            rowHeader.addCell(hCell++, from).setStyle(row);
            rowHeader.addCell(hCell++, language).setStyle(row);
            rowHeader.addCell(hCell++, mActivity.getString(R.string.txtObservations)).setStyle(row);
            rowHeader.addCell(hCell++, mActivity.getString(R.string.txtValidation)).setStyle(row);
            rowHeader.addCell(hCell++, "Original String").setStyle(row);
            rowHeader.addCell(hCell++, "Changes").setStyle(row);
            rowHeader.addCell(hCell++, "Key String").setStyle(row);
            rowHeader.addCell(hCell++, "to submit, please send to translations@mail.example");

            for (ResourceItem items : arrayList)
            {
                int cell = 0;
                Row rSheet = sheet.addRow();

                rSheet.addCell(cell++, items.Key);
                rSheet.addCell(cell++, items.ValueFrom).setStyle(cellLockedStyle);
                rSheet.addCell(cell++, items.ValueTo).setStyle(cellLockedStyle);
                rSheet.addCell(cell++, items.Obs).setStyle(cellLockedStyle);
                // The sheet's row number lets each formula point at its own row's cells, as in B5
                // and C5.
                String rowNumber = String.valueOf(rSheet.getRowNumber());
                rSheet.addFormula(cell++, GetFormulaValidation(rowNumber)).setStyle(cellHeaderLockedStyle);
                // Column F keeps the target as exported, so a translator edits C and column G
                // compares the two.
                rSheet.addCell(cell++, items.ValueTo);
                // Shows X when C no longer exactly matches F, meaning the target text was changed
                // in the sheet.
                rSheet.addFormula(cell++,
                        "IF(EXACT(C" + rowNumber + ",F" + rowNumber + "), \"\", \"X\")"
                                ).setStyle(cellHeaderLockedStyle);
                // Builds an Android string resource line from key A and target C, with quotes
                // doubled to embed them in the formula; for key com_ok and target Fine it yields
                // <string name="com_ok">Fine</string>, and it stays blank when C is empty.
                rSheet.addFormula(cell,
                        "IF(C" + rowNumber + "=\"\", \"\", " +
                                "CONCATENATE(\"<string name=\"\"\", " +
                                "A" + rowNumber + ", \"\"\">\", " +
                                "C" + rowNumber + ", \"</string>\")" +
                                ")"
                                );
            }

            // A footer row after the data repeats the submit note in column H.
            Row r = sheet.addRow();
            r.addCell(7, "to submit, please send to translations@mail.example");
            sheet.insertRow(r.getRowNumber()+5);

            // The file name combines both codes, for example Strings_from_en_to_pt for source en
            // and target pt.
            return targetFile.saveAsExcel(mActivity, book, "Strings_from_".concat(from).concat("_").concat("to_").concat(language));
        }
        catch (Exception e)
        {
            Log.e("Error", "Key=" + key);
            Log.e("Error", "Id=" + id);
            AppUtils.showActivityError(e, mActivity);
        }
        finally
        {
            // Runs after success and failure alike, putting back the app language that the locale
            // switches above replaced.
            GeneralUtils.applyLanguage(mActivity);
        }
        return null;
    }

    /**
     * Only keys that start with one of these prefixes are exported; the trailing false lets every
     * prefix line end with ||.
     */
    private boolean translateResource(String key)
    {
        return
            key.startsWith("com_") ||
            key.startsWith("loc_") ||
            key.startsWith("pdf_") ||
            key.startsWith("gps_") ||
            key.startsWith("scan_") ||
            key.startsWith("scan_com_") ||
            key.startsWith("bil_") ||
            key.startsWith("ads_") ||
            key.startsWith("pub_") ||
            key.startsWith("rpt_") ||
            false;
    }

    /**
     * Request codes that the permission result handler recognizes.
     */
    private static final int REQUEST_EXPORT_TRANSLATION_PERMISSION = 8501;
    private static final int REQUEST_EXPORT_EXCEPTION_PERMISSION = 8502;

    /**
     * When permission is granted for either request code, the export runs again with the stored
     * pair; for the exception code it also runs when the result check fails.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (GeneralUtils.checkPermissionResult(mActivity, requestCode, grantResults))
        {
            switch (requestCode)
            {
                case REQUEST_EXPORT_TRANSLATION_PERMISSION:
                case REQUEST_EXPORT_EXCEPTION_PERMISSION:
                    ExportExcelTranslation();
                    break;
            }
        }
        else if (requestCode == REQUEST_EXPORT_EXCEPTION_PERMISSION)
        {
            ExportExcelTranslation();
        }
    }

    /**
     * Restores the export pair saved by onSaveInstanceState, so a permission result after
     * recreation exports the same languages.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        exportTranslationFrom = savedInstanceState.getString(KEY_TranslateFrom);
        exportTranslationTo = savedInstanceState.getInt(KEY_TranslateTo);
    }

    /**
     * Saves the pending export pair under the two bundle keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(KEY_TranslateFrom, exportTranslationFrom);
        outState.putInt(KEY_TranslateTo, exportTranslationTo);
    }

    /**
     * True only on API 29 and 30, because API 31 and up use application night mode, and only when
     * the screen is not small.
     */
    public static boolean IsNightModeLegacyEnabled(Context context)
    {
        return
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        !HasApplicationNightMode() &&
                        !GeneralUtils.isSmallScreen(context);
    }

    /**
     * API 31 and up, where UiModeManager keeps a night mode for each app.
     */
    public static boolean HasApplicationNightMode()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Applies the stored theme choice through AppCompat when the legacy path is active; a missing
     * or non-numeric value becomes 0, which the mapping below sends to the system default.
     */
    public static void setDefaultNightModeLegacy(Context context)
    {
        if (IsNightModeLegacyEnabled(context))
            setDefaultNightModeLegacy(GeneralUtils.parseIntSafe(0,
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .getString(KEY_prefConfTheme, "0")));
    }

    /**
     * Masks uiMode down to its night bits; true only when the configuration reports night yes, not
     * when it is undefined.
     */
    public static boolean isDarkModeActive(Context context)
    {
        int nightModeFlags = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void setDefaultNightModeLegacy(int mode)
    {
        // Theme preference 1 and 2 map to the same night modes, anything else follows the system
        int create;
        switch (mode)
        {
            case 1:
                create = 1;
                break;
            case 2:
                create = 2;
                break;
            default:
                create = -1;
                break;
        }
        AppCompatDelegate.setDefaultNightMode(create);
    }

    /**
     * Entries and values must stay in the same order; the values are stored and later parsed by
     * UseFormat12H.
     */
    private void LoadPrefHourFormatEntries()
    {
        prefHourFormat.setEntries(getEntriesHourDialog(mContext));
        CharSequence[] hourValues = {HourFormatSystem, HourFormat12H, HourFormat24H};
        prefHourFormat.setEntryValues(hourValues);
    }

    /**
     * The four values line up with the getEntriesDialog labels and with the getEntriesPattern
     * indexes that getDateFormatPattern reads.
     */
    private void LoadPrefDateFormatEntries()
    {
        prefDateFormat.setEntries(getEntriesDialog(mContext));
        CharSequence[] formatValues = {DateFormatSystem, DateFormatDDMMYYYY, DateFormatYYYYMMDD, DateFormatMMDDYYYY};
        prefDateFormat.setEntryValues(formatValues);
    }

    private void LoadPrefDateFirstDayEntries()
    {
        prefDateFirstDay.setEntries(getEntriesFirstDay(mContext));
        // Stores Calendar.SUNDAY and Calendar.MONDAY as the strings 1 and 2, so getFirstDayOfWeek
        // can parse them back directly.
        CharSequence[] formatValues = {String.valueOf(java.util.Calendar.SUNDAY), String.valueOf(java.util.Calendar.MONDAY)};
        prefDateFirstDay.setEntryValues(formatValues);
    }

    /**
     * The no-argument summary setters read the preference's current value; the one-argument forms
     * take the new value from a change listener before it is stored.
     */
    private void setSummaryPrefHourFormat()
    {
        setSummaryPrefHourFormat(prefHourFormat.getValue());
    }

    private void setSummaryPrefHourFormat(String hourFormat)
    {
        setSummaryListPreference(hourFormat, prefHourFormat);
    }

    private void setSummaryPrefConfTheme()
    {
        setSummaryPrefConfTheme(prefConfTheme.getValue());
    }

    private void setSummaryPrefConfTheme(String theme)
    {
        setSummaryListPreference(theme, prefConfTheme);
    }

    private void setSummaryPrefDateFormat()
    {
        setSummaryPrefDateFormat(prefDateFormat.getValue());
    }

    private void setSummaryPrefDateFirstDay()
    {
        setSummaryPrefDateFirstDay(prefDateFirstDay.getValue());
    }

    private void setSummaryPrefDateFormat(String dateFormat)
    {
        setSummaryListPreference(dateFormat, prefDateFormat);
    }

    private void setSummaryPrefDateFirstDay(String dateFirstDay)
    {
        setSummaryListPreference(dateFirstDay, prefDateFirstDay);
    }

    public static boolean FirstDayOfWeekAvailable()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Parses the stored day and falls back to Monday when it is missing, not numeric, or outside
     * Sunday to Saturday; for example 9 gives Monday and 1 gives Sunday.
     */
    public static int getFirstDayOfWeek(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sFirstDay = sharedPrefs.getString(KeyPrefDateFirstDay, "");
        int firstDay = GeneralUtils.parseIntSafe(java.util.Calendar.MONDAY, sFirstDay);
        if (firstDay < java.util.Calendar.SUNDAY || firstDay > java.util.Calendar.SATURDAY)
            firstDay = java.util.Calendar.MONDAY;
        return firstDay;
    }

    /**
     * Returns a d, M, y order for the custom formats; 0, empty or unknown values fall back to the
     * system order.
     */
    public static char[] getDateFormatOrder(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sDateFormat = sharedPrefs.getString(KeyPrefDateFormat, DateFormatSystem);
        if (!StringUtils.isEmptyString(sDateFormat) && !sDateFormat.equals(DateFormatSystem))
        {
            switch (sDateFormat)
            {
                case DateFormatDDMMYYYY: return new char[] { 'd', 'M', 'y' };
                case DateFormatYYYYMMDD: return new char[] { 'y', 'M', 'd' };
                case DateFormatMMDDYYYY: return new char[] { 'M', 'd', 'y' };
            }
        }
        return DateFormat.getDateFormatOrder(context);
    }

    /**
     * Returns a pattern only for a custom choice: value 2 picks YYYY/MM/DD, which becomes
     * yyyy/MM/dd once the upper-case year and day letters are rewritten. The system choice, or an
     * index past the table, gives null, so callers need their own fallback.
     */
    public static String getDateFormatPattern(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sDateFormat = sharedPrefs.getString(KeyPrefDateFormat, DateFormatSystem);
        if (!StringUtils.isEmptyString(sDateFormat) && !sDateFormat.equals(DateFormatSystem))
        {
            CharSequence[] entries = getEntriesPattern(context);
            int index = GeneralUtils.parseIntSafe(0, sDateFormat);
            if (index < entries.length)
                return entries[index].toString()
                        .replaceAll("Y{4}", "yyyy")
                        .replaceAll("D{2}", "dd");
        }
        return null;
    }

    /**
     * Value 1 means 12-hour and 2 means 24-hour; 0 or anything non-numeric defers to the system
     * 24-hour setting, inverted.
     */
    public static boolean UseFormat12H(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sHourFormat = sharedPrefs.getString(KeyPrefHourFormat, HourFormatSystem);
        int hourFormat = GeneralUtils.parseIntSafe(entryDefaultSystem, sHourFormat);
        if (hourFormat != entryDefaultSystem)
            return hourFormat == entry12H;
        return !DateFormat.is24HourFormat(context);
    }

    /**
     * Labels built from the localized day, month and year words in upper case, in the same order
     * as the date-format values 1 to 3.
     */
    private static CharSequence[] getEntriesDialog(Context context)
    {
        CharSequence[] entries= new CharSequence[4];
        entries[0] = context.getString(R.string.txtSystemFormatDate);
        String dd = context.getString(R.string.txtDay).toUpperCase();
        String mm = context.getString(R.string.txtMonth).toUpperCase();
        String yyyy = context.getString(R.string.txtYear).toUpperCase();
        entries[1] = dd + "/" + mm + "/" + yyyy;
        entries[2] = yyyy+ "/" + mm + "/" + dd;
        entries[3] = mm + "/" + dd + "/" + yyyy;
        return entries;
    }

    /**
     * The order matches the Sunday-then-Monday values set in LoadPrefDateFirstDayEntries.
     */
    private static CharSequence[] getEntriesFirstDay(Context context)
    {
        CharSequence[] entries= new CharSequence[2];
        entries[0] = context.getString(R.string.txtDaySunday);
        entries[1] = context.getString(R.string.txtDayMonday);
        return entries;
    }

    /**
     * The first label reuses the system-format string that the date list also uses.
     */
    private static CharSequence[] getEntriesHourDialog(Context context)
    {
        CharSequence[] entries= new CharSequence[3];
        entries[0] = context.getString(R.string.txtSystemFormatDate);
        entries[1] = "12H";
        entries[2] = "24H";
        return entries;
    }

    /**
     * Fixed patterns indexed by date-format value; index 0 holds the system label, and
     * getDateFormatPattern skips the stored value 0.
     */
    private static CharSequence[] getEntriesPattern(Context context)
    {
        CharSequence[] entries= new CharSequence[4];
        entries[0] = context.getString(R.string.txtSystemFormatDate);
        entries[1] = "DD/MM/YYYY";
        entries[2] = "YYYY/MM/DD";
        entries[3] = "MM/DD/YYYY";
        return entries;
    }
}
