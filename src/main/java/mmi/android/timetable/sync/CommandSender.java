/*
 * Sends one text line to the peer whose address is held in the application object, over TCP port
 * 1122 where SyncService listens. The connection is opened on the calling thread. The write and
 * the close run on a fresh thread, so the caller gets control back as soon as the socket is up.
 */
package mmi.android.timetable.sync;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

import mmi.android.timetable.activity.Stundenplan;

public class CommandSender {
    /**
     * These are the same prefix strings that SyncService matches at the start of a received line.
     */
    public static final String CREATE_SUBJECT = "<createSubject>";
    public static final String CREATE_HOMEWORK = "<createHomework>";
    public static final String CREATE_EXAM = "<createExam>";
    public static final String DELETE_SUBJECT = "<deleteSubject>";
    public static final String DELETE_HOMEWORK = "<deleteHomework>";
    public static final String DELETE_EXAM = "<deleteExam>";

    private Stundenplan stundenplan;

    public CommandSender(Context context){
        stundenplan = (Stundenplan)context.getApplicationContext();
    }

    /**
     * Returns true whenever the socket connects. Failures while writing are swallowed inside the
     * worker thread and never reach the caller.
     */
    public boolean sendCommand(final String command) throws NoRouteToHostException, UnknownHostException, IOException{
        if(stundenplan.getClientIP()==null)
            throw new NoRouteToHostException("Es konnte keine Verbindung aufgebaut werden!");
        Log.d(this.toString(), "Ich schicke an: " + stundenplan.getClientIP());
        final Socket sock = new Socket(stundenplan.getClientIP(), 1122);
        Thread t = new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    PrintStream ps = new PrintStream(sock.getOutputStream());
                    ps.println(command);
                } catch (IOException e){
                } finally {
                    try{
                        sock.close();
                    } catch (IOException e){}
                }
            }
        });
        t.start();
        return true;
    }
}
