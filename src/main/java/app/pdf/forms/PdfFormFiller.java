/*
 * Fills the AcroForm fields of a PDF with iText and saves the result. A source file is opened
 * either read-only (openReader) or through a PdfStamper, which writes straight to a destination
 * file (saveAs) or into an in-memory buffer (saveToBuffer) that is later written out by
 * writeBufferTo or combined with other buffers by mergeDocuments. Before a stamper is created,
 * ensureFields rebuilds an empty field list from page annotations. Callers then set values through
 * acroFields and finish with finishForm or closeStreams, which close the stamper before its output
 * so the written PDF is complete.
 */
package app.pdf.forms;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.itextpdf.text.pdf.PdfStamper;

import app.action.StorageFile;
import app.attendance.StringUtils;
import error.AppUtils;
import app.runner.DispatchRunnable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import common.CommonUtils;

public final class PdfFormFiller {

    /**
     * The reader and stamper are created together by openStamper, or the reader alone by
     * openReader; closeStreams releases both and sets them to null.
     */
    public PdfReader reader = null;
    public PdfStamper stamper = null;
    public final Activity activity;
    /**
     * Taken from the stamper when a stamper is open, so values can be written, or from the reader
     * in read-only mode; every field accessor below assumes it was set by a successful open.
     */
    public AcroFields acroFields;
    /**
     * The file the form was read from; finishForm uses its display name when naming an
     * unrecognised buffer.
     */
    public StorageFile source;
    /**
     * Where output was opened; closeStreams asks it to scan the created file once output is
     * closed, and finishForm treats null as meaning the filled form has not been written yet.
     */
    public StorageFile target;
    public OutputStream output = null;
    /**
     * Set only in buffer mode, where the stamper writes here; mergeDocuments and writeBufferTo
     * read the finished bytes from it.
     */
    public ByteArrayOutputStream buffer = null;
    /**
     * True when ensureFields had to build the field list from page annotations because the
     * AcroForm listed none.
     */
    public boolean fieldsFromAnnots;

    public PdfFormFiller(Activity act) {

        activity = act;
    }

    /**
     * Each source must have been opened with saveToBuffer, because its buffer bytes are read back
     * here. Field names get the suffix _1, _2 and so on in list order, so equally named fields
     * from different sources stay separate in the merged PDF. Returns false if any step throws,
     * after reporting the exception.
     */
    public static boolean mergeDocuments(Activity act, StorageFile destination, String targetFileName, ArrayList<PdfFormFiller> sources) {

        try {
            com.itextpdf.text.Document document = new com.itextpdf.text.Document();
            String fileName = AppUtils.sanitizeFileName(targetFileName).concat(".pdf");
            PdfCopy copy = new PdfSmartCopy(document, destination.openOutputStream2(act, fileName));
            document.open();

            int index = 1;
            for (PdfFormFiller filler : sources) {
                // The rename must happen while the stamper is still open, and closing the stamper
                // then writes the complete PDF into the buffer that is read on the next line.
                filler.renameFields(index++);
                filler.closeStamper();
                PdfReader reader = new PdfReader(filler.buffer.toByteArray());
                copy.addDocument(reader);
                reader.close();
                filler.closeStreams();
            }

            copy.close();
            document.close();
            destination.scanCreatedFile(act);
            return true;
        } catch (Exception ex) {
            AppUtils.handleException(ex, act);
        }
        return false;
    }

    /**
     * An empty file shows a toast and fails without an access check; otherwise the result of
     * checkAccessible with true is returned.
     */
    public static boolean ensureWritable(Activity act, StorageFile file) {

        if (file.isEmpty()) {
            AppUtils.showLongToastRes(act, 2131755669);
            return false;
        }
        return file.checkAccessible(act, true);
    }

    /**
     * Does nothing when no activity is available; the runnable is posted to the UI thread with
     * this filler, the file and code 19.
     */
    public final void notifyResult(StorageFile file) {

        Activity activity = AppUtils.getActivity(this.activity, false);
        if (activity != null) {
            activity.runOnUiThread(new DispatchRunnable(this, file, 19));
        }
    }

    /**
     * Does nothing unless a stamper is open.
     */
    public final void finishForm(String message) {

        if (stamper == null) {
            return;
        }

        Activity activity = this.activity;
        try {
            AcroFields formFields = acroFields;

            for (String field : formFields.getFields().keySet()) {
                System.out.println(field);
                switch (formFields.getFieldType(field)) {
                    case AcroFields.FIELD_TYPE_CHECKBOX:
                        String text = formFields.getField(field);
                        break;
                    case AcroFields.FIELD_TYPE_TEXT:
                        formFields.setField(field, field);
                        break;
                    case AcroFields.FIELD_TYPE_COMBO:
                        text = formFields.getField(field);
                        break;
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(e, activity);
        }

        // In buffer mode no target has been set, so the buffer is saved to the export location
        // with the prefix NotRecognized_ before closeStreams releases it; the order matters
        // because closeStreams drops the buffer.
        if (target == null) {
            writeBufferTo(AppUtils.getXlsExportTarget(activity), "NotRecognized_".concat(source.getDisplayName(activity)));
        }
        closeStreams();

        // The completion message is sent with code 18, and only after all streams have been
        // closed.
        activity = AppUtils.getActivity(activity, false);
        if (activity != null) {
            activity.runOnUiThread(new DispatchRunnable(this, message, 18));
        }
    }

    /**
     * Needs reader to be set. Returns false when the catalog has no AcroForm, or when it has one
     * with no fields and no page carries annotations, and in that case it notifies the caller
     * through notifyResult. Changes to the catalog are made in the reader's memory, so this must
     * run before a stamper is built on the reader.
     */
    public final boolean ensureFields(StorageFile file) {

        fieldsFromAnnots = false;
        boolean hasFields = false;
        PdfDictionary catalog = reader.getCatalog();
        PdfDictionary acroForm = catalog.getAsDict(PdfName.ACROFORM);

        if (acroForm != null) {
            AcroFields formFields = reader.getAcroFields();
            if (formFields.getFields().isEmpty()) {
                // No fields registered in the form: take the page annotations as fields
                PdfArray fieldArray = acroForm.getAsArray(PdfName.FIELDS);
                if (fieldArray == null) {
                    // A Fields array is created and attached when the AcroForm has none, so
                    // annotation references have somewhere to go.
                    fieldArray = new PdfArray();
                    acroForm.put(PdfName.FIELDS, fieldArray);
                }
                // Pages are numbered from 1 in PdfReader, so the loop runs up to and including
                // getNumberOfPages.
                for (int i = 1; i <= reader.getNumberOfPages(); ++i) {
                    PdfDictionary pageDict = reader.getPageN(i);
                    if (pageDict == null) {
                        continue;
                    }
                    PdfArray annots = pageDict.getAsArray(PdfName.ANNOTS);
                    if (annots != null) {
                        for (int j = 0; j < annots.size(); ++j) {
                            // Each annotation on a page is added as an indirect reference, and
                            // hasFields becomes true once at least one is found.
                            fieldArray.add(annots.getAsIndirectObject(j));
                            hasFields = true;
                        }
                    }
                }

                fieldsFromAnnots = true;
            } else {
                hasFields = true;
            }
        }

        if (!hasFields) {
            notifyResult(file);
        }
        return hasFields;
    }

    /**
     * The stamper is closed first because closing it writes the PDF into output or buffer. Every
     * member is set to null after closing, so repeated calls skip work already done. Any exception
     * is reported rather than thrown.
     */
    public final void closeStreams() {

        Activity activity = this.activity;
        try {
            closeStamper();

            if (reader != null) {
                reader.close();
                reader = null;
            }

            if (output != null) {
                AppUtils.closeStream(output);
                output = null;
                // A target is scanned only when output was open, which happens only after saveAs
                // or writeBufferTo has set target.
                target.scanCreatedFile(activity);
            }

            if (buffer != null) {
                AppUtils.closeStream(buffer);
                buffer = null;
            }
        } catch (Exception e) {
            AppUtils.handleException(e, activity);
        }
    }

    public final void close() {
        closeStreams();
    }

    /**
     * Closing a PdfStamper writes the finished document to its stream; nulling it lets later calls
     * skip it.
     */
    public final void closeStamper() {

        try {
            if (stamper != null) {
                stamper.close();
                stamper = null;
            }
        } catch (Exception e) {
            AppUtils.handleException(e, activity);
        }
    }

    public final boolean hasField(String field) {

        return acroFields.getFields().containsKey(field);
    }

    /**
     * For checked, the on state is picked from the appearance states. One state is used as given.
     * With ["Off","Yes"] the first state is Off, so "Yes" at index 1 is used. With ["Yes","Off"]
     * neither test matches, so index 0 "Yes" is used. For unchecked, the field is set to an empty
     * string. Returns false for an empty name or when a field has no appearance states.
     */
    public final boolean setCheckState(String field, boolean checked) throws DocumentException, IOException {

        if (StringUtils.isEmpty(field)) {
            return false;
        }

        if (checked) {
            String[] states = acroFields.getAppearanceStates(field);
            if (states == null || states.length <= 0) {
                return false;
            }

            String state = states.length == 1
                    ? states[0]
                    : !StringUtils.areEqual(states[0], "Off") && !StringUtils.areEqual(states[1], "Yes")
                    ? states[0] : states[1];
            acroFields.setField(field, state, true);
            return true;
        }

        acroFields.setField(field, "");
        return true;
    }

    public final boolean setChecked(String field, boolean checked) throws DocumentException, IOException {
        return setCheckState(field, checked);
    }

    /**
     * Finds the on state as the first state unless that is Off, in which case the second is used,
     * and compares the field's value with it. With ["Off","Yes"] and value "Yes" the result is
     * true. Fields without appearance states count as set when their value is not empty.
     */
    public final boolean isFieldSet(String field) {

        if (StringUtils.isEmpty(field)) {
            return false;
        }

        String state, expected;
        String[] states = acroFields.getAppearanceStates(field);
        if (states != null && states.length > 0) {
            state = states.length == 1
                    ? states[0]
                    : StringUtils.areEqual(states[0], "Off")
                    ? states[1] : states[0];
            expected = acroFields.getField(field);
            return StringUtils.areEqual(expected, state);
        }

        return !StringUtils.isEmpty(acroFields.getField(field));
    }

    public final boolean hasFields() {

        return !acroFields.getFields().isEmpty();
    }

    /**
     * The file name is sanitized and given the .pdf suffix. The stamper writes straight to the
     * destination stream, which is kept in output so closeStreams closes it and scans the target;
     * substitution fonts are always enabled on this path.
     */
    public final boolean saveAs(StorageFile file, StorageFile destination, String targetName) {

        Activity activity = this.activity;
        try {
            if (ensureWritable(activity, file)) {
                source = file;
                target = destination;
                targetName = AppUtils.sanitizeFileName(targetName).concat(".pdf");
                OutputStream stream = destination.openOutputStream2(activity, targetName);
                output = stream;
                if (stream != null) {
                    return openStamper(file, true, stream);
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(e, activity);
        }
        return false;
    }

    /**
     * Fills the form in memory. The buffer is written out or merged later and is lost on
     * closeStreams unless one of those has already run.
     */
    public final boolean saveToBuffer(StorageFile file, boolean subFonts) {

        if (ensureWritable(activity, file)) {
            source = file;
            buffer = new ByteArrayOutputStream();
            return openStamper(file, subFonts, buffer);
        }
        return false;
    }

    public final boolean load(StorageFile file, boolean subFonts) {
        return saveToBuffer(file, subFonts);
    }

    /**
     * Reads through the content resolver when the file has a URI, and otherwise from its file
     * path. It returns true only when the stamper is open and has at least one field. If it has
     * none, notifyResult is called and false is returned. A missing file shows a short toast
     * instead of the general exception report.
     */
    public final boolean openStamper(StorageFile file, boolean subFonts, OutputStream stream) {

        Activity activity = this.activity;
        try {
            Uri fileUri = file.uri;
            InputStream input = fileUri != null
                    ? activity.getContentResolver().openInputStream(fileUri)
                    : new FileInputStream(file.getFile());
            reader = new PdfReader(input);
            if (ensureFields(file)) {
                stamper = new PdfStamper(reader, stream);
                acroFields = stamper.getAcroFields();
                if (hasFields()) {
                    // Appearance generation makes the values written later visible in the rendered
                    // form, and the substitution font, added only when subFonts is true, supplies
                    // glyphs the form's own fonts lack.
                    acroFields.setGenerateAppearances(true);
                    if (subFonts) {
                        BaseFont font = BaseFont.createFont("assets/Kelvinch-Roman.otf",
                                BaseFont.IDENTITY_H, true);
                        acroFields.addSubstitutionFont(font);
                    }
                    return true;
                }
                notifyResult(file);
            }
        } catch (FileNotFoundException ex) {
            AppUtils.showShortToastRes(activity, 2131755102);
        } catch (Exception ex) {
            AppUtils.handleException(ex, activity);
        }
        return false;
    }

    /**
     * Opens without a stamper, so acroFields comes from the reader and nothing is written. A URI
     * is read through a file descriptor that the finally block closes together with its stream. A
     * plain path is read directly, and ensureFields receives a new StorageFile built from that
     * path.
     */
    public final boolean openReader(StorageFile file) {

        boolean result = false;
        if (file.uri != null) {
            InputStream input = null;
            ParcelFileDescriptor descriptor = null;
            Activity activity = this.activity;
            try {
                descriptor = activity.getContentResolver().openFileDescriptor(file.uri, "r");
                if (descriptor != null) {
                    input = new FileInputStream(descriptor.getFileDescriptor());
                    reader = new PdfReader(input);
                    if (!ensureFields(file)) {
                        return false;
                    }
                    acroFields = reader.getAcroFields();
                    return true;
                }
            } catch (Exception ex) {
                AppUtils.handleException(ex, activity);
            } finally {
                AppUtils.closeStream(input);
                AppUtils.closeDescriptor(descriptor);
            }
            return false;
        }

        String path = file.getFile().getAbsolutePath();
        Activity activity = this.activity;
        try {
            reader = new PdfReader(path);
            if (ensureFields(new StorageFile(path))) {
                acroFields = reader.getAcroFields();
                result = true;
            }
        } catch (Exception ex) {
            AppUtils.handleException(ex, activity);
        }
        return result;
    }

    /**
     * The stamper is closed first so the buffer holds the finished PDF. The buffer is released in
     * the finally block whether or not writing succeeds, so it can be written only once per load.
     * Output stays open for closeStreams, which closes it and scans the target.
     */
    public final boolean writeBufferTo(StorageFile file, String fileName) {

        Activity activity = this.activity;
        try {
            closeStamper();

            target = file;
            fileName = AppUtils.sanitizeFileName(fileName).concat(".pdf");
            output = file.openOutputStream2(activity, fileName);
            if (output == null) {
                return false;
            }
            buffer.writeTo(output);
        } catch (FileNotFoundException ex) {
            AppUtils.handleException(ex, activity);
            return false;
        } catch (IOException ex) {
            AppUtils.handleException(ex, activity);
            return false;
        } finally {
            AppUtils.closeStream(buffer);
            buffer = null;
        }
        return true;
    }

    public final boolean save(StorageFile file, String fileName) {
        return writeBufferTo(file, fileName);
    }

    /**
     * Does nothing for an empty path, or, below Android R, without the write-external-storage
     * permission.
     */
    public final void saveToFile(StorageFile file) {

        if (StringUtils.isEmpty(file.path)) {
            return;
        }
        Activity activity = this.activity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && !CommonUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        ByteArrayOutputStream outputBuffer = null;
        FileOutputStream outputFile = null;
        try {
            outputBuffer = new ByteArrayOutputStream();
            // A new stamper on the current reader is closed at once, which writes the reader's
            // document into the memory buffer; those bytes are then copied to the file.
            stamper = new PdfStamper(reader, outputBuffer);
            closeStamper();

            outputFile = new FileOutputStream(file.getFile());
            outputBuffer.writeTo(outputFile);
        } catch (Error er) {
            AppUtils.showError(er, activity);
        } catch (Exception ex) {
            AppUtils.handleException(ex, activity);
        } finally {
            AppUtils.closeStream(outputFile);
            AppUtils.closeStream(outputBuffer);
        }
    }

    /**
     * The size is applied even when it is null, unlike setTextValue; the value is rounded with
     * CommonUtils.roundTo to 2 before it is turned into text.
     */
    public final void setFloatValue(String field, float value, Float size) throws  DocumentException, IOException {

        if (!StringUtils.isEmpty(field)) {
            acroFields.setFieldProperty(field, "textsize", size, null);
            String sValue = String.valueOf(CommonUtils.roundTo(value, 2));
            acroFields.setField(field, sValue);
        }
    }

    public final void setDecimal(String field, float value, Float size) throws  DocumentException, IOException {
        setFloatValue(field, value, size);
    }

    public final void setIntValue(String field, int value, Float size) throws  DocumentException, IOException {

        if (!StringUtils.isEmpty(field)) {
            acroFields.setFieldProperty(field, "textsize", size, null);
            acroFields.setField(field, String.valueOf(value));
        }
    }

    public final void setValue(String field, int value, Float size) throws  DocumentException, IOException {
        setIntValue(field, value, size);
    }

    /**
     * An empty or null value leaves the field untouched instead of clearing it, and the text size
     * changes only when a size is given.
     */
    public final void setTextValue(String field, String value, Float size) throws  DocumentException, IOException {

        if (!StringUtils.isEmpty(value) && !StringUtils.isEmpty(field)) {
            if (size != null) {
                acroFields.setFieldProperty(field, "textsize", size, null);
            }
            acroFields.setField(field, value);
        }
    }

    public final void setText(String field, String value, Float size) throws  DocumentException, IOException {
        setTextValue(field, value, size);
    }

    /**
     * A zero value is skipped, so the field keeps its current content.
     */
    public final void setOptionalInt(float size, String field, int val) throws  DocumentException, IOException {

        if (val != 0) {
            setIntValue(field, val, size);
        }
    }

    public final void setNumber(float size, String field, int val) throws  DocumentException, IOException {
        setOptionalInt(size, field, val);
    }

    /**
     * Keys are copied to an array first because renameField changes the field map being read. For
     * example, field name with index 2 becomes name_2.
     */
    public final void renameFields(int index) {

        Set<String> keySet = acroFields.getFields().keySet();
        for (String source : keySet.toArray(new String[0])) {
            String target = source + "_" + index;
            acroFields.renameField(source, target);
        }
    }
}
