/*
 * Receives edit commands from the paired peer and applies each one both to the application
 * object's in-memory lists and to the matching database. onStartCommand binds port 1122 and starts
 * one thread that accepts connections one at a time, reads one line from each, and dispatches on
 * its prefix. Fields after the prefix are separated by underscores, and positions index the
 * application's vectors. Each applied change sends the ACTION_UPDATE_FROM_CLIENT broadcast, and
 * homework or lesson changes also refresh their widgets. onDestroy closes the socket, which ends
 * the loop, and clears the static started flag that SyncPreferenceActivity reads.
 */
package mmi.android.timetable.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.ExamTypeDatabase;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.SubjectDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;
import mmi.android.timetable.object.Timetable;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.widget.HomeworkWidgetProvider;
import mmi.android.timetable.widget.TimetableWidgetProvider;

public class SyncService extends Service{
    public static final String GET_DATA = "getTimetableData";
    /**
     * Stands for an empty field: a comment or teacher name equal to this value is replaced with
     * the empty string before use.
     */
    public static final String PLACEHOLDER = "æſðđ";
    public static final String CREATE_HOMEWORK = "<createHomework>";
    public static final String CREATE_SUBJECT = "<createSubject>";
    public static final String CREATE_EXAM = "<createExam>";
    public static final String DELETE_HOMEWORK = "<deleteHomework>";
    public static final String DELETE_SUBJECT = "<deleteSubject>";
    public static final String DELETE_EXAM = "<deleteExam>";
    public static final String DELETE_LESSON = "<deleteLesson>";
    public static final String EDIT_SUBJECT = "<editSubject>";
    public static final String EDIT_EXAM = "<editExam>";
    public static final String EDIT_HOMEWORK = "<editHomework>";
    public static final String CREATE_EXAM_TYPE = "<createExamType>";
    /**
     * Application object holding the lists every command edits. Its client IP also decides which
     * peer's connections are accepted.
     */
    Stundenplan stundenplan;
    /**
     * Static so SyncPreferenceActivity can ask, without binding, whether the listener is already
     * up. It is set only after the port was bound.
     */
    private static boolean started = false;
    private Thread thread;
    private ServerSocket server;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private NetworkInfo wifi;

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    public static boolean isStarted(){
        return started;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        stundenplan = (Stundenplan)getApplicationContext();
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // If binding port 1122 throws, started stays false and the exception is dropped, and no
        // listener thread is created.
        try{
            run();
            started = true;
        } catch (IOException e){
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    private void run() throws IOException{
        // Binding happens here on the caller's thread, so a failure surfaces as the IOException
        // that onStartCommand catches; only accepting and reading move to the new thread.
        server = new ServerSocket(1122);
        thread = new Thread(new Runnable(){
            public void run(){
                // The loop ends once onDestroy closes the server: the blocked accept throws, the
                // IOException is caught, and the next check sees the socket closed.
                while(!server.isClosed()){
                    if(wifiManager==null)
                        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                    try{
                        // A short pause between connections. An interrupt only prints its trace,
                        // and the loop goes on.
                        Thread.sleep(200);
                    } catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    Socket sock = null;
                    try{
                        Intent i = new Intent();
                        // Built for every connection but sent only after a command has changed
                        // data, so receivers know to reload.
                        i.setAction("mmi.android.timetable.ACTION_UPDATE_FROM_CLIENT");
                        sock = server.accept();
                        // Only the peer entered and connected to in the sync screen may send commands.
                        String client = stundenplan.getClientIP();
                        // A rejected connection still passes through the finally block, so its
                        // socket is closed before the next accept.
                        if(client==null||!sock.getInetAddress().equals(InetAddress.getByName(client)))
                            continue;
                        InputStreamReader ir = new InputStreamReader(sock.getInputStream());
                        // Only the first line of each connection is read, so one connection
                        // carries one command.
                        String s = new BufferedReader(ir).readLine();
                        if(s!=null&&s.length()>0){
                            if(s!=null){
                                // Each prefix ends with '>', so "<createExamType>" never matches
                                // the shorter "<createExam>" check, and the order of these
                                // branches does not matter.
                                if(s.startsWith(CREATE_HOMEWORK)){
                                    Calendar c = Calendar.getInstance();
                                    // Line format is prefix_millis_text_subjectIndex. For example,
                                    // "<createHomework>_5000_Read_2" gives a due time 5000 ms
                                    // after the epoch, the text "Read", and the subject at index
                                    // 2.
                                    c.setTimeInMillis(Long.parseLong(s.split("_")[1]));
                                    String homework = s.split("_")[2];
                                    Homework h = new Homework(homework, stundenplan.getSubjects().elementAt(Integer.parseInt(s.split("_")[3])), c, new Vector<String>());
                                    stundenplan.getHomework().add(h);
                                    new HomeworkDatabase(SyncService.this).add(h);
                                    sendBroadcast(i);
                                    HomeworkWidgetProvider.update(SyncService.this);
                                } else if(s.equals(GET_DATA)){
                                    // The reply goes out over a new connection to the stored
                                    // client IP on port 1122, not over the accepted socket.
                                    new CommandSender(SyncService.this).sendCommand(Stundenplan.getData(SyncService.this));
                                } else if(s.startsWith(DELETE_HOMEWORK)){
                                    int pos = Integer.parseInt(s.split("_")[1]);
                                    // The same index is used for the list and the database, so
                                    // both must stay in the same order.
                                    stundenplan.getHomework().remove(pos);
                                    new HomeworkDatabase(SyncService.this).remove(pos);
                                    sendBroadcast(i);
                                    HomeworkWidgetProvider.update(SyncService.this);
                                } else if(s.startsWith(DELETE_SUBJECT)){
                                    Vector<Exam> exams = stundenplan.getExams();
                                    Vector<TimetableObject> lessons = stundenplan.getLessons();
                                    Vector<Homework> homework = stundenplan.getHomework();
                                    int subPos = Integer.parseInt(s.split("_")[1]);

                                    // Each list is walked from the end because removing index j
                                    // shifts only later elements. With matches at 0 and 2 of three
                                    // exams, j=2 goes first, then j=1 is checked at an unchanged
                                    // index, then j=0 goes.
                                    for(int j = exams.size()-1; j>=0; j--)
                                        if(exams.elementAt(j).getSubject().equals(stundenplan.getSubjects().elementAt(subPos))){
                                            exams.remove(j);
                                            new ExamDatabase(SyncService.this).deleteRow(j);
                                        }
                                    for(int j = lessons.size()-1; j>=0; j--)
                                        if(lessons.elementAt(j).getSubject().equals(stundenplan.getSubjects().elementAt(subPos))){
                                            lessons.remove(j);
                                            new TimetableObjectDatabase(SyncService.this).deleteRow(j);
                                        }
                                    for(int j = homework.size()-1; j>=0; j--)
                                        if(homework.elementAt(j).getSubject().equals(stundenplan.getSubjects().elementAt(subPos))){
                                            homework.remove(j);
                                            new HomeworkDatabase(SyncService.this).remove(j);
                                        }

                                    // The subject is removed only after its exams, lessons and
                                    // homework, because those loops look it up by subPos.
                                    stundenplan.getSubjects().remove(subPos);
                                    new SubjectDatabase(SyncService.this).remove(subPos);
                                    sendBroadcast(i);
                                } else if(s.startsWith(DELETE_EXAM)){
                                    int pos = Integer.parseInt(s.split("_")[1]);
                                    stundenplan.getExams().remove(pos);
                                    new ExamDatabase(SyncService.this).deleteRow(pos);
                                    // The toast goes through AsyncToast so it is shown on the main
                                    // thread instead of this listener thread.
                                    new AsyncToast().execute("Prüfung gelöscht");
                                    sendBroadcast(i);
                                } else if(s.startsWith(CREATE_EXAM)){
                                    // Line format is prefix_subjectIndex_millis_comment_type.
                                    String[] array = s.split("_");
                                    int subjectPos = Integer.parseInt(array[1]);
                                    Calendar c = Calendar.getInstance();
                                    c.setTimeInMillis(Long.parseLong(array[2]));
                                    String comment = array[3];
                                    String type = array[4];
                                    if(comment.equals(PLACEHOLDER))
                                        comment = "";

                                    ExamDatabase ed = new ExamDatabase(SyncService.this);
                                    // The exam starts with database position 0 and gets its real
                                    // position from getLastPos after createExam has inserted it.
                                    Exam exam = new Exam(stundenplan.getSubjects().elementAt(subjectPos), comment, c, new Vector<String>(), type, 0);
                                    stundenplan.getExams().add(exam);
                                    // The row is stored under the string form of the currently
                                    // selected timetable.
                                    ed.createExam(exam, Timetable.getSelected(SyncService.this).toString());
                                    exam.setDatabasePosition(ed.getLastPos());
                                    sendBroadcast(i);
                                } else if(s.startsWith(CREATE_SUBJECT)){
                                    // Line format is prefix_name_short_teacher_color, with the
                                    // color parsed as a decimal int.
                                    String[] array = s.split("_");
                                    String name = array[1];
                                    String subShort = array[2];
                                    String teacher = array[3];
                                    if(teacher.equals(PLACEHOLDER))
                                        teacher = "";
                                    int color = Integer.parseInt(array[4]);

                                    // The teacher string, empty when the placeholder was sent, is
                                    // passed to Teacher.getTeacherVector to build the subject.
                                    Subject subject = new Subject(name, Teacher.getTeacherVector(teacher, SyncService.this), subShort, color);
                                    stundenplan.getSubjects().add(subject);
                                    new SubjectDatabase(SyncService.this).createSubject(subject);
                                    sendBroadcast(i);
                                } else if(s.equals(GET_DATA)){
                                    new CommandSender(getApplicationContext()).sendCommand(Stundenplan.getData(SyncService.this));
                                } else if(s.startsWith(EDIT_SUBJECT)){
                                    // Line format is prefix_position_name_short_teacher_color.
                                    String[] data = s.split("_");
                                    int pos = Integer.parseInt(data[1]);
                                    String subjectName = data[2];
                                    String shrt = data[3];
                                    String teacher = data[4].equals(PLACEHOLDER)?"":data[4];
                                    int color = Integer.parseInt(data[5]);
                                    Subject subject = new Subject(subjectName, Teacher.getTeacherVector(teacher, SyncService.this), shrt, color);

                                    // The old name must be read before set replaces the subject,
                                    // because the update helpers find dependents by comparing
                                    // against it.
                                    String oldName = stundenplan.getSubjects().elementAt(pos).toString();
                                    updateExams(oldName, subject);
                                    updateHomework(oldName, subject);
                                    updateTimetableObjects(oldName, subject);

                                    stundenplan.getSubjects().set(pos, subject);
                                    new SubjectDatabase(SyncService.this).set(pos, subject);
                                    sendBroadcast(i);
                                } else if(s.startsWith(EDIT_HOMEWORK)){
                                    // Line format is prefix_position_millis_text_subjectIndex. The
                                    // existing entry's image paths are carried over because the
                                    // command does not send them.
                                    String[] data = s.split("_");
                                    int pos = Integer.parseInt(data[1]);
                                    Calendar c = Calendar.getInstance();
                                    c.setTimeInMillis(Long.parseLong(data[2]));
                                    String homework = data[3];
                                    Subject subject = stundenplan.getSubjects().elementAt(Integer.parseInt(data[4]));
                                    Vector<String> filepaths = stundenplan.getHomework().elementAt(pos).getImageFilePaths();

                                    Homework h = new Homework(homework, subject, c, filepaths);
                                    stundenplan.getHomework().set(pos, h);
                                    new HomeworkDatabase(SyncService.this).set(pos, h);
                                    sendBroadcast(i);
                                    HomeworkWidgetProvider.update(SyncService.this);
                                } else if(s.startsWith(DELETE_LESSON)){
                                    int pos = Integer.parseInt(s.split("_")[1]);
                                    // Removing a lesson also refreshes the timetable widget, the
                                    // way homework changes refresh the homework widget.
                                    stundenplan.getLessons().remove(pos);
                                    new TimetableObjectDatabase(SyncService.this).deleteRow(pos);
                                    sendBroadcast(i);
                                    TimetableWidgetProvider.update(SyncService.this);
                                } else if(s.startsWith(EDIT_EXAM)){
                                    // Line format is prefix_position_subjectIndex_millis_comment.
                                    // Exam type, image paths and database position are copied from
                                    // the exam being replaced.
                                    String[] data = s.split("_");
                                    int pos = Integer.parseInt(data[1]);
                                    Subject subject = stundenplan.getSubjects().elementAt(Integer.parseInt(data[2]));
                                    Calendar c = Calendar.getInstance();
                                    c.setTimeInMillis(Long.parseLong(data[3]));

                                    Exam e = stundenplan.getExams().elementAt(pos);

                                    String comment = data[4].equals(PLACEHOLDER)?"":data[4];
                                    Exam exam = new Exam(subject, comment, c, stundenplan.getExams().elementAt(pos).getImagePaths(), e.getExamType(), e.getDatabasePosition());
                                    stundenplan.getExams().set(pos, exam);
                                    new ExamDatabase(SyncService.this).set(pos, exam);
                                    sendBroadcast(i);
                                } else if(s.startsWith(CREATE_EXAM_TYPE)){
                                    // Line format is prefix_typeName. The name is appended to both
                                    // the in-memory list and the database.
                                    String type = s.split("_")[1];
                                    stundenplan.getExamTypes().add(type);
                                    new ExamTypeDatabase(SyncService.this).createExamType(type);
                                    sendBroadcast(i);
                                }
                            }
                        }
                    } catch (IOException e){
                        // A failed accept or read only abandons this connection; the while
                        // condition decides whether listening continues.
                        e.printStackTrace();
                    } catch (RuntimeException e){
                        // A malformed line is skipped; the listener goes on with the next one.
                        e.printStackTrace();
                    } finally {
                        try{
                            // sock stays null when accept itself failed, hence the check.
                            if(sock!=null)
                                sock.close();
                        } catch (IOException e){
                        }
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void onDestroy(){
        android.widget.Toast.makeText(this, "Service beendet!", Toast.LENGTH_LONG).show();
        // Clearing the flag makes the next sync click in SyncPreferenceActivity start the service
        // again.
        started = false;
        // Closing the server socket makes the pending accept fail, which lets the listener thread
        // leave its loop.
        if(server!=null)
            try{
                server.close();
            } catch (IOException e){
            }
        super.onDestroy();
    }

    /**
     * Rebinds every lesson whose subject name equals the old name to the new subject and rewrites
     * the row at the same index. Subject names, not object identity, link a lesson to its subject
     * here.
     */
    private void updateTimetableObjects(String oldSubjectName, Subject subject){
        TimetableObjectDatabase tob = new TimetableObjectDatabase(this);
        Vector<TimetableObject> lessons = stundenplan.getLessons();
        for(int i = 0; i<lessons.size(); i++)
            if(lessons.elementAt(i).getSubject().toString().equals(oldSubjectName)){
                lessons.elementAt(i).setSubject(subject);
                tob.set(i, lessons.elementAt(i));
            }
    }

    /**
     * Uses the same name matching as for lessons, applied to exams and their database rows at the
     * same index.
     */
    private void updateExams(String oldSubjectName, Subject subject){
        ExamDatabase ed = new ExamDatabase(this);
        Vector<Exam> exams = stundenplan.getExams();
        for(int i = 0; i<exams.size(); i++)
            if(exams.elementAt(i).getSubject().toString().equals(oldSubjectName)){
                exams.elementAt(i).setSubject(subject);
                ed.set(i, exams.elementAt(i));
            }
    }

    /**
     * Uses the same name matching again, for homework entries and their rows.
     */
    private void updateHomework(String oldSubjectName, Subject subject){
        HomeworkDatabase hd = new HomeworkDatabase(this);
        Vector<Homework> homework = stundenplan.getHomework();
        for(int i = 0; i<homework.size(); i++)
            if(homework.elementAt(i).getSubject().toString().equals(oldSubjectName)){
                homework.elementAt(i).setSubject(subject);
                hd.set(i, homework.elementAt(i));
            }
    }

    /**
     * Shows a toast requested from the listener thread. doInBackground only keeps the text, and
     * onPostExecute, which runs on the main thread, displays it with the application context.
     */
    class AsyncToast extends AsyncTask<String, Void, Void>{
        String toastMessage;

        @Override
        protected Void doInBackground(String... params){
            toastMessage = params[0];
            return null;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result){
            android.widget.Toast.makeText(getApplicationContext(), toastMessage, android.widget.Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }
}
