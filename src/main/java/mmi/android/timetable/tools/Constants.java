package mmi.android.timetable.tools;

/**
 * This class contain all constants for the programm
 */
public class Constants {
	
	/**
	 * This class only holds constants, so it is not instantiated.
	 */
	private Constants(){}
	
	/** 
	 * Name of the folder of the timetable data
	 */
	public static final String TIMETABLE_FOLDER_NAME = ".mmi.android.timetable";
	
	/** 
	 * Folder name of the folder where the backups are stored
	 */
	public static final String BACKUP_FOLDER_NAME = TIMETABLE_FOLDER_NAME + "/Backups";
	
	/** ID for the homework notification */
	public static final int HOMEWORK_NOTIFICATION_KEY = 1234;
	/** ID for the exam notification */
	public static final int EXAM_NOTIFICATION_KEY = 12345;
	/** ID for the lesson notification */
	public static final int LESSON_NOTIFICATION_KEY = 123;
	/** ID for the createNote notification */
	public static final int CREATE_NOTE_NOTIFICATION_KEY = 123456;
    /** ID for the missdClass notification */
    public static final int MISSED_CLASS_NOTIFICATION_KEY = 2344;
	
	/** 
	 * Color of the action bar
	 */
	public static final int ACTIONBAR_COLOR = 0xFF24C225;
	
	/** 
	 * Array with colors
	 */
	public static final int colors[] = {0xFFFF0000, 0xFF008000, 0xFF0000FF, 0xFF9D009F, 0xFFFFFF00, 0xFFFFC000, 0xFF000000, 
		0xFFB0305E, 0xFF33B5E5, 0xFFAA66CC, 0xFF99CC00, 0xFFFF4444, 0xFFCC0000, 0xFFFF8800, 0xFFFF8700, 0xFFD9FF00, 0xFFA1212A};

	/**
	 * Action for a subject update
	 */
	public static final String ACTION_SUBJECT_UDPATE = "android.mmi.ACTION_SUBJECT_UPDATE";

	public static final String ACTION_UPDATE_FROM_CLIENT = "mmi.android.timetable.ACTION_UPDATE_FROM_CLIENT";
    
}
