/*
 * Represents a single note or notification that Gson fills from JSON through the SerializedName
 * keys. The numeric typeId chooses the icon, background colour and text colour from the app
 * resources, and any value outside NOTIFICATION to ERROR falls back to the information style. The
 * read flag chooses between the read and unread icons. Two static helpers read a shared setting
 * and a resource that limit how a note may be written.
 */
package com.brasarex.library.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brasarex.library.R;
import com.brasarex.library.controller.MyActivity;
import com.brasarex.library.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

public class Note extends BrasaRexObject {
	/**
	 * Values of typeId as sent under "type_id". All three type switches below map them in the same
	 * order, so a new type has to be added to each switch.
	 */
	public static final int NOTIFICATION = 1;
	public static final int ALERT = 2;
	public static final int CONFIG = 3;
	public static final int UPDATE = 4;
	public static final int ERROR = 5;
	public static final String USER_NOTE = "user";
	public static final String GROUP_NOTE = "group";
	public static final String CLIENT_NOTE = "client";
	/**
	 * Integer forms of the read state; the read field itself is a boolean filled from the "readed"
	 * key.
	 */
	public static final int UNREAD = 0;
	public static final int READ = 1;


	@SerializedName("name")
	private String name;

	@SerializedName("note_id")
	private String noteId;

	@SerializedName("type_id")
	private int typeId;

	@SerializedName("message")
	private String message;

	@SerializedName("date")
	private long date;

	@SerializedName("photo")
	private String photo;

	@SerializedName("readed")
	private boolean read;


	/**
	 * Has no SerializedName key, unlike the read flag, and the constructor sets it to false.
	 */
	private boolean manualRead;

	@SerializedName("note_type_content_name")
	private String contentTypeName;

	@SerializedName("note_type_content_id")
	private long contentTypeId;

	@SerializedName("user_name")
	private String userName;


	/**
	 * Gson calls this no-argument constructor when it builds a Note, so any key missing from the
	 * JSON keeps the defaults set below, such as an empty photo and today's timestamp.
	 */
	public Note() {
		this("", 0);
	}

	/**
	 * noteId and typeId come from the caller, and date, photo, content type name and user name get
	 * non-null defaults; name and message stay null until they are set. The inherited listItemType
	 * is set to the note list item kind.
	 */
	public Note(String noteId, int typeId) {
		this.noteId = noteId;
		this.typeId = typeId;
		this.manualRead = false;
		this.date = AppUtils.todayTimestamp();
		this.photo = "";
		this.contentTypeName = "";
		this.userName = "";
		this.listItemType = LIST_ITEM_TYPE_NOTE;
	}



	/**
	 * A typeId of 0, as left by the no-argument constructor, or any unknown value gets the
	 * information icon, the same as NOTIFICATION.
	 */
	public Drawable getTypeIcon(Context context) {
		switch (typeId) {
			case NOTIFICATION:
				return context.getResources().getDrawable(R.drawable.ic_notification_info);
			case ALERT:
				return context.getResources().getDrawable(R.drawable.ic_notification_alert);
			case CONFIG:
				return context.getResources().getDrawable(R.drawable.ic_notification_config);
			case UPDATE:
				return context.getResources().getDrawable(R.drawable.ic_notification_update);
			case ERROR:
				return context.getResources().getDrawable(R.drawable.ic_notification_error);
			default:
				return context.getResources().getDrawable(R.drawable.ic_notification_info);
		}
	}

	/**
	 * The default branch repeats the NOTIFICATION colour, so unknown ids look like plain
	 * information notes.
	 */
	public int getTypeColor(Context context) {
		switch (typeId) {
			case NOTIFICATION:
				return context.getResources().getColor(R.color.notification_info);
			case ALERT:
				return context.getResources().getColor(R.color.notification_alert);
			case CONFIG:
				return context.getResources().getColor(R.color.notification_config);
			case UPDATE:
				return context.getResources().getColor(R.color.notification_update);
			case ERROR:
				return context.getResources().getColor(R.color.notification_error);
			default:
				return context.getResources().getColor(R.color.notification_info);
		}
	}

	/**
	 * Text colour paired with getTypeColor; keep both switches in step so each text colour stays
	 * matched to its background.
	 */
	public int getTypeTextColor(Context context) {
		switch (typeId) {
			case NOTIFICATION:
				return context.getResources().getColor(R.color.notification_info_text);
			case ALERT:
				return context.getResources().getColor(R.color.notification_alert_text);
			case CONFIG:
				return context.getResources().getColor(R.color.notification_config_text);
			case UPDATE:
				return context.getResources().getColor(R.color.notification_update_text);
			case ERROR:
				return context.getResources().getColor(R.color.notification_error_text);
			default:
				return context.getResources().getColor(R.color.notification_info_text);
		}
	}

	public Drawable getReadIcon(Context context) {
		return read ? context.getResources().getDrawable(R.drawable.ic_notification_read)
				: context.getResources().getDrawable(R.drawable.ic_notification_not_read);
	}

	/**
	 * Reads "clients_notes_subject_editable" from the "clients_settings" preferences, and an
	 * absent key counts as "true". Only the exact lowercase text "true" enables editing, so "TRUE"
	 * or "1" disables it.
	 */
	public static boolean canEditSubject(Context context) {
		return context.getSharedPreferences("clients_settings",
				Context.MODE_PRIVATE).getString(
				"clients_notes_subject_editable",
				"true").equals("true");
	}

	/**
	 * The limit comes from an integer resource, so it can vary with the resource configuration.
	 */
	public static int messageMaxLength(Context context) {
		return context.getResources().getInteger(R.integer.note_message_max_length);
	}

	/**
	 * Every note is deletable, whatever activity asks.
	 */
	@Override
	public boolean canBeDeleted(MyActivity activity) {
		return true;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public String getPhoto() {
		return photo;
	}

	@Override
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isManualRead() {
		return manualRead;
	}

	public void setManualRead(boolean manualRead) {
		this.manualRead = manualRead;
	}

	public String getContentTypeName() {
		return contentTypeName;
	}

	public void setContentTypeName(String contentTypeName) {
		this.contentTypeName = contentTypeName;
	}

	public long getContentTypeId() {
		return contentTypeId;
	}

	public void setContentTypeId(long contentTypeId) {
		this.contentTypeId = contentTypeId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
