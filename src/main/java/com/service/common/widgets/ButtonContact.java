/*
 * Backs an image button that stands for one device contact and shows its photo thumbnail, or a
 * default icon, on a square button. Callers set contactUri through updateUris or reloadContact,
 * and set activity and contactChangeHandler, before picking, opening or loading. loadContact reads
 * the contact's name, postal address, birthday, email and phone rows from the contacts Data table
 * into a form object and hands it with a second ContactInfo to contactChangeHandler.mergeFormData.
 * When WRITE_CONTACTS is granted, saveContact then writes the second object back in one batch.
 * Static helpers also turn an image URI into a circle-masked bitmap.
 */
package com.service.common.widgets;

import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;
import app.error.AppUtils;
import app.listener.ActionClickListener;
import app.model.DateValue;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.service.secretary.PublisherSaveActivity;

import contact.ContactChangeListener;
import contact.ContactInfo;

import java.util.ArrayList;
import java.util.Locale;
import helper.SystemUtils;

public class ButtonContact extends ImageButton {

	public static final int DEFAULT_VALUE = 0;

	/**
	 * Set once in the constructor; every resolver query, toast and error report in this class goes
	 * through it.
	 */
	public final Context context;
	/**
	 * Must be set before pickContact or updateContactUriFromId run, because both dereference it to
	 * start an activity or request permissions.
	 */
	public PublisherSaveActivity activity;
	/**
	 * loadContact calls mergeFormData on this after reading rows, so it must be assigned before
	 * loadContact finds any data.
	 */
	public CallbackAdapter contactChangeHandler = null;

	/**
	 * contactUri is the contact currently shown and the one openContact views; initialUri is what
	 * reloadContact returns to; thumbnailUri keeps the last value passed to setThumbnail, even
	 * when the default icon is shown instead.
	 */
	public Uri contactUri, initialUri, thumbnailUri;

	public void setOnContactChangedListener(
			ContactChangeListener contactChangeListener) {

	}

	/**
	 * Returns null when the image cannot be loaded, because any Throwable from getBitmap is
	 * swallowed and bitmap stays null. It also returns null when the masked copy runs out of
	 * memory, after a toast.
	 */
	public static Bitmap makeCircularBitmap(Context context, Uri bitmapUri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), bitmapUri);
		} catch (Throwable t) {

		}
		if (bitmap != null) {
			try {
				// ARGB_8888 gives the output an alpha channel, so the pixels outside the circle
				// can stay transparent.
				Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);

				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());

				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				// The circle is centred on the image with radius width/2. For a 100x100 bitmap it
				// is centred at (50,50) with radius 50 and touches all four edges.
				canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
						bitmap.getWidth() / 2, paint);
				// SRC_IN keeps the source bitmap only where the circle was already drawn, so the
				// photo comes out cut to the circle.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
				return output;
			} catch (OutOfMemoryError oe) {
				// out-of-memory message resource
				AppUtils.showShortToastRes(context, 2131755125);
			}
		}
		return null;
	}

	public static Bitmap loadCircularBitmap(Context context, String bitmapUri) {
		// Skips the load for a null or empty string, so makeCircularBitmap never parses an empty
		// URI.
		if (StringUtils.isNullOrEmpty(bitmapUri))
			return null;
		return makeCircularBitmap(context, Uri.parse(bitmapUri));
	}

	/**
	 * Removes the edit text's content from the end of the form's first name and trims the rest.
	 * The result is stored in both ContactInfo objects. For example, firstName "Anna Maria" with
	 * the field holding "Maria" becomes "Anna". Nothing changes when firstName is null, the field
	 * is empty, or the name does not end with that text.
	 */
	public static void stripTextFromName(ContactInfo contactInfoForm,
			ContactInfo contactInfo, EditText nameEditText) {
		String name = contactInfoForm.firstName;
		if (name != null && nameEditText.getText().length() > 0) {
			if (name.endsWith(nameEditText.getText().toString())) {
				contactInfo.firstName = contactInfoForm.firstName = name
						.substring(
								0,
								name.length()
										- nameEditText.getText().length())
						.trim();

			}
		}

	}

	/** Shows the linked contact in the contacts app. */
	public final void openContact() {
		try {
			// Any failure to start the view activity, for example when no app handles the URI, is
			// reported through AppUtils instead of being thrown.
			context.startActivity(new Intent(Intent.ACTION_VIEW, contactUri));
		} catch (Exception e) {
			AppUtils.handleException(e, context);
		}
	}

	/**
	 * Re-queries the thumbnail for initialUri, then reloads data using the last path segment of
	 * that URI as the contact id.
	 */
	public final void reloadContact() {
		setContactUri(initialUri);
		loadContact(contactUri.getLastPathSegment());
	}

	public String getContactUri() {
		return contactUri == null ? null : contactUri.toString();
	}

	public String getThumbnailUri() {
		return thumbnailUri == null ? null : thumbnailUri.toString();
	}

	/**
	 * Reads the PHOTO_THUMBNAIL_URI column from the first row for lookupUri. fields[0] stays null
	 * when lookupUri is null, the cursor is empty, the column is null or the query fails, and that
	 * null is passed to SystemUtils.parseUri.
	 */
	public static Uri queryThumbnailUri(Context context, Uri lookupUri) {
		final String[] columns = { Contacts.PHOTO_THUMBNAIL_URI };
		final String[] fields = new String[columns.length];
		if (lookupUri != null) {
			Cursor cursor = null;
			try {
				ContentResolver cr = context.getContentResolver();
				cursor = cr.query(lookupUri, columns, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					for (int i = 0; i < columns.length; i++) {
						if (!cursor.isNull(i)) {
							fields[i] = cursor.getString(i);
						}
					}
				}
			} catch (IllegalArgumentException e) {
				AppUtils.logException(e);
			} catch (Exception e) {
				AppUtils.handleException(e, context);
			} finally {
				// The cursor is closed on every path, including after exceptions.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return SystemUtils.parseUri(fields[0]);
	}

	private void setContactUri(Uri contactUri) {
		updateUris(contactUri, queryThumbnailUri(context, contactUri));
	}

	/**
	 * Shows the thumbnail only when there is a URI and READ_CONTACTS is granted; otherwise it
	 * shows a fixed drawable resource.
	 */
	private void setThumbnail(Uri thumbnailUriArg) {
		Context context = this.context;
		try {
			this.thumbnailUri = thumbnailUriArg;
			boolean canReadContacts = thumbnailUri != null
					&& SystemUtils.hasPermission(context,
							Manifest.permission.READ_CONTACTS);
			if (canReadContacts) {
				setImageURI(thumbnailUriArg);
			} else {
				// default contact icon
				setImageResource(2131230869);
			}
			ViewGroup.LayoutParams params = getLayoutParams();
			// Copies the height into the width so the button is always square, whatever image was
			// set.
			params.width = params.height;
			setLayoutParams(params);
		} catch (Exception exception) {
			AppUtils.handleException(exception, context);
			setVisibility(View.GONE);
		}
	}

	public ButtonContact(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The click behaviour is handed to ActionClickListener with this button and the value 3.
		setOnClickListener(new ActionClickListener(3, this));

	}

	/**
	 * Opens the system contact picker from the button's activity. The picked contact is delivered
	 * to that activity's onActivityResult under request code 78, not to this view.
	 */
	public static void pickContact(ButtonContact contactView) {
		Context context = contactView.context;
		try {
			final Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					Contacts.CONTENT_URI);
			contactView.activity
					.startActivityForResult(
							contactPickerIntent,
							78);
		} catch (Exception exception) {
			AppUtils.handleException(exception, context);
		}

	}

	public final void updateContactUriFromId() {
		Context context = this.context;
		// Runs only when SystemUtils.requestPermissions returns true for both READ_CONTACTS and
		// WRITE_CONTACTS with request code 780. Otherwise nothing is queried or loaded.
		if (SystemUtils.requestPermissions(780, activity,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS)) {
			Cursor cursor = null;
			// Falls back to the URI's last path segment when the query returns no row or throws.
			String contactId = contactUri.getLastPathSegment();
			try {
				ContentResolver contentResolver = context.getContentResolver();
				cursor = contentResolver.query(contactUri,
						new String[] { "_id" }, null, null, null);
				if (cursor.moveToFirst()) {
					// The _id column from the first row replaces the id and becomes the new last
					// segment of contactUri.
					contactId = cursor.getString(0);
					String path = contactUri.toString();
					// This drops the last path segment with its slash, then appends "/" and the
					// id. For example, ".../contacts/12" with id "12" cuts back to ".../contacts"
					// and becomes ".../contacts/12" again.
					path = path.substring(0,
							path.lastIndexOf('/')).concat("/")
							.concat(contactId);
					contactUri = Uri.parse(path);
				}
			} catch (Exception exception) {
				AppUtils.handleException(exception, context);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Runs even when the query failed, so loading then uses the fallback id.
			loadContact(contactId);
		}
	}

	/**
	 * The argument is matched against Data.CONTACT_ID. It is also copied into both ContactInfo
	 * objects as contactId, which saveContact later uses to select the name rows.
	 */
	public final void loadContact(String lookupKey) {
		Context context = this.context;
		Cursor cursor = null;
		try {
			// The order must match the placeholders in where: the contact id, then the four MIME
			// types for IN, then the event MIME type and the birthday type. That is seven values
			// for seven question marks.
			String[] selectionArgs = new String[] {
					lookupKey,
					StructuredName.CONTENT_ITEM_TYPE,
					StructuredPostal.CONTENT_ITEM_TYPE,
					Phone.CONTENT_ITEM_TYPE,
					Email.CONTENT_ITEM_TYPE,
					Event.CONTENT_ITEM_TYPE,
					Integer.toString(Event.TYPE_BIRTHDAY)

			};
			ContentResolver cr = context.getContentResolver();
			// Selects the name, postal, phone and email rows of the contact, plus its event rows
			// whose type is birthday. Other event rows are left out.
			String where = Data.CONTACT_ID
					+ "=? "
					+ " AND ("
					+ Data.MIMETYPE + " IN (?, ?, ?, ?) "
					+ " Or (" + Data.MIMETYPE + " =? "
					+ " And " + Event.TYPE + "= ?))";
			String[] projection = {
					Data.RAW_CONTACT_ID,
					Contacts.PHOTO_THUMBNAIL_URI,
					Data.MIMETYPE,
					
					Phone.TYPE, Phone.LABEL,
					Phone.NUMBER,
					
					Email.TYPE, Email.DATA,
					
					StructuredPostal.STREET,
					StructuredPostal.POBOX, StructuredPostal.CITY,
					StructuredPostal.POSTCODE,
					
					Event.START_DATE

			};
			cursor = cr.query(Data.CONTENT_URI, projection, where,
					selectionArgs, null);
			if (cursor.moveToFirst()) {
				ContactInfo contactInfoForm = new ContactInfo();
				ContactInfo contactInfo = new ContactInfo();
				contactInfoForm.contactId = lookupKey;
				contactInfo.contactId = lookupKey;
				// The thumbnail comes only from the first row and is shown before the rows are
				// walked.
				Uri thumbnailUri = SystemUtils.parseUri(cursor
						.getString(cursor
								.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI)));
				setThumbnail(thumbnailUri);
				int rawContactIdIndex = cursor
						.getColumnIndex(Data.RAW_CONTACT_ID);
				contactInfoForm.rawContactId = cursor
						.getString(rawContactIdIndex);
				contactInfo.rawContactId = cursor.getString(rawContactIdIndex);

				int mimetypeIndex = cursor.getColumnIndex(Data.MIMETYPE);

				int firstNameIndex = cursor
						.getColumnIndex(StructuredName.GIVEN_NAME);
				int middleNameIndex = cursor
						.getColumnIndex(StructuredName.MIDDLE_NAME);
				int lastNameIndex = cursor
						.getColumnIndex(StructuredName.FAMILY_NAME);

				int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
				int phoneTypeIndex = cursor.getColumnIndex(Phone.TYPE);

				int emailIndex = cursor.getColumnIndex(Email.DATA);

				int addressLine1Index = cursor
						.getColumnIndex(StructuredPostal.STREET);
				int addressLine1ExtraIndex = cursor
						.getColumnIndex(StructuredPostal.POBOX);
				int addressLine2Index = cursor
						.getColumnIndex(StructuredPostal.CITY);
				int addressLine2ExtraIndex = cursor
						.getColumnIndex(StructuredPostal.POSTCODE);

				int dateIndex = cursor.getColumnIndex(Event.START_DATE);

				// Each row is sorted by MIME type into a kind from 0 to 4. A MIME type outside the
				// switch keeps -1 and matches no case. When several rows share a kind, a later row
				// overwrites the field set by an earlier one.
				do {
					String mimetype = cursor.getString(mimetypeIndex);

					int rowKind = -1;
					switch (mimetype) {
					case StructuredName.CONTENT_ITEM_TYPE:
						rowKind = 0;
						break;
					case StructuredPostal.CONTENT_ITEM_TYPE:
						rowKind = 1;
						break;
					case Event.CONTENT_ITEM_TYPE:
						rowKind = 2;
						break;
					case Email.CONTENT_ITEM_TYPE:
						rowKind = 3;
						break;
					case Phone.CONTENT_ITEM_TYPE:
						rowKind = 4;
						break;
					}
					switch (rowKind) {
					case 0:
						if (!cursor.isNull(firstNameIndex)) {
							contactInfoForm.firstName = cursor
									.getString(firstNameIndex);
						}
						if (!cursor.isNull(middleNameIndex)) {
							contactInfoForm.middleName = cursor
									.getString(middleNameIndex);
						}
						if (!cursor.isNull(lastNameIndex)) {
							contactInfoForm.lastName = cursor
									.getString(lastNameIndex);
						}
						break;
					case 1:
						StringBuilder addressLine1 = new StringBuilder();
						if (!cursor.isNull(addressLine1Index)) {
							addressLine1.append(cursor
									.getString(addressLine1Index));
						}
						if (!cursor.isNull(addressLine1ExtraIndex)) {
							addressLine1.append(" ");
							addressLine1.append(cursor
									.getString(addressLine1ExtraIndex));
						}
						// An address row always sets street and city to strings, which may be
						// empty. Street and PO box are joined with a space; for example "Main St
						// 5" with no PO box stays "Main St 5".
						contactInfoForm.street = addressLine1.toString()
								.trim();
						StringBuilder addressLine2 = new StringBuilder();
						if (!cursor.isNull(addressLine2Index)) {
							addressLine2.append(cursor
									.getString(addressLine2Index));
						}
						if (!cursor.isNull(addressLine2ExtraIndex)) {
							addressLine2.append(" ");
							addressLine2.append(cursor
									.getString(addressLine2ExtraIndex));
						}
						// City and postcode are joined the same way, so "Springfield" with "12345"
						// becomes "Springfield 12345".
						contactInfoForm.city = addressLine2.toString()
								.trim();
						break;
					case 2:
						if (!cursor.isNull(dateIndex)) {
							String date = cursor.getString(dateIndex);
							// The raw START_DATE string is parsed by DateValue with the context.
							contactInfoForm.date = new DateValue(context, date);
						}
						break;
					case 3:
						if (!cursor.isNull(emailIndex)) {
							contactInfoForm.email = cursor.getString(emailIndex);
						}
						break;
					case 4:
						// Types 1, 2 and 3 are the platform's home, mobile and work phone types,
						// which saveContact writes back as TYPE_HOME, TYPE_MOBILE and TYPE_WORK.
						// Numbers of any other type are ignored.
						int type = cursor.getInt(phoneTypeIndex);
						switch (type) {
						default:
							break;
						case 1:
							contactInfoForm.phone = cursor
									.getString(phoneIndex);
							break;
						case 2:
							contactInfoForm.mobile = cursor
									.getString(phoneIndex);
							break;
						case 3:
							contactInfoForm.work = cursor
									.getString(phoneIndex);
							break;
						}
						break;
					}
				} while (cursor.moveToNext());

				// Up to here contactInfo holds only the two ids. Any other field that saveContact
				// writes must be filled in by this call.
				contactChangeHandler.mergeFormData(contactInfoForm, contactInfo);

				if (SystemUtils.hasPermission(context,
						Manifest.permission.WRITE_CONTACTS)) {
					// Without WRITE_CONTACTS the merge still happens, but nothing is written back.
					saveContact(contactInfo);
				}
			}
		} catch (Exception exception) {
			AppUtils.handleException(exception, context);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Builds one ContentProviderOperation per non-null field and applies them together. Each name
	 * part is an update of the contact's existing StructuredName row, selected by contact id and
	 * MIME type. Phones, email, address and birthday are inserted as new data rows on
	 * rawContactId.
	 */
	public final void saveContact(ContactInfo contactInfo) {
		Context context = this.context;
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		if (contactInfo.firstName != null) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI);
			String where = ContactsContract.Data.CONTACT_ID
					+ "=? "
					+ "AND "
					+ ContactsContract.Data.MIMETYPE
					+ "=?";
			builder.withSelection(where,
					new String[] { contactInfo.contactId,
							StructuredName.CONTENT_ITEM_TYPE });
			builder.withValue(StructuredName.GIVEN_NAME,
					contactInfo.firstName);
			operationList.add(builder.build());
		}

		if (contactInfo.middleName != null) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI);
			String where = ContactsContract.Data.CONTACT_ID
					+ "=? "
					+ "AND "
					+ ContactsContract.Data.MIMETYPE
					+ "=?";
			builder.withSelection(where,
					new String[] { contactInfo.contactId,
							StructuredName.CONTENT_ITEM_TYPE });
			builder.withValue(StructuredName.MIDDLE_NAME,
					contactInfo.middleName);
			operationList.add(builder.build());
		}

		if (contactInfo.lastName != null) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI);
			String where = ContactsContract.Data.CONTACT_ID
					+ "=? "
					+ "AND "
					+ ContactsContract.Data.MIMETYPE
					+ "=?";
			builder.withSelection(where,
					new String[] { contactInfo.contactId,
							StructuredName.CONTENT_ITEM_TYPE });
			builder.withValue(StructuredName.FAMILY_NAME,
					contactInfo.lastName);
			operationList.add(builder.build());
		}

		if (contactInfo.phone != null) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValue(ContactsContract.Data.RAW_CONTACT_ID,
					String.valueOf(contactInfo.rawContactId));
			builder.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
					String.valueOf(Phone.TYPE_HOME));
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					contactInfo.phone);
			operationList.add(builder.build());
		}
		if (contactInfo.mobile != null) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValue(ContactsContract.Data.RAW_CONTACT_ID,
					String.valueOf(contactInfo.rawContactId));
			builder.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
					String.valueOf(Phone.TYPE_MOBILE));
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					contactInfo.mobile);
			operationList.add(builder.build());
		}

		if (contactInfo.work != null) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValue(ContactsContract.Data.RAW_CONTACT_ID,
					String.valueOf(contactInfo.rawContactId));
			builder.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
					String.valueOf(Phone.TYPE_WORK));
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					contactInfo.work);
			operationList.add(builder.build());
		}

		if (contactInfo.email != null) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValue(
					ContactsContract.Data.RAW_CONTACT_ID,
					String.valueOf(contactInfo.rawContactId));
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Email.TYPE,
					String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_HOME));
			builder.withValue(ContactsContract.CommonDataKinds.Email.DATA,
					contactInfo.email);
			operationList.add(builder.build());
		}

		// Both parts go into one postal row, written only when street or city is set, and each
		// column is filled only when its value is not null.
		if (contactInfo.street != null || contactInfo.city != null) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValue(
					ContactsContract.Data.RAW_CONTACT_ID,
					String.valueOf(contactInfo.rawContactId));
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
					String.valueOf(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME));
			if (contactInfo.street != null) {
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.STREET,
						contactInfo.street);
			}
			if (contactInfo.city != null) {
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.CITY,
						contactInfo.city);
			}
			operationList.add(builder.build());
		}

		if (contactInfo.date != null && !contactInfo.date.isEmpty()) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValue(
					ContactsContract.Data.RAW_CONTACT_ID,
					String.valueOf(contactInfo.rawContactId));
			builder.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Event.TYPE,
					String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY));

			// month is stored zero-based, so 1 is added, and month and day are zero padded. For
			// example, year 1990, month 0, day 5 is written as "1990-01-05".
			builder.withValue(
					ContactsContract.CommonDataKinds.Event.START_DATE,
					contactInfo.date.isEmpty() ? "" : String
							.valueOf(contactInfo.date.year)
							.concat("-")
							.concat(String.format(Locale.US, "%02d",
									contactInfo.date.month + 1))
							.concat("-")
							.concat(String.format(Locale.US, "%02d",
									contactInfo.date.day)));
			operationList.add(builder.build());
		}

		// An empty list skips applyBatch. A batch failure is reported through handleException and
		// not rethrown.
		if (!operationList.isEmpty()) {
			try {
				ContentResolver resolver = context.getContentResolver();
				resolver.applyBatch(ContactsContract.AUTHORITY,
						operationList);
			} catch (Exception exception) {
				AppUtils.handleException(exception, context);
			}
		}
	}

	/**
	 * Sets the shown contact without any query and updates the thumbnail, which also squares the
	 * button.
	 */
	public final void updateUris(Uri contactUri, Uri thumbnailUri) {
		this.contactUri = contactUri;
		setThumbnail(thumbnailUri);
	}

}
