/*
 * Screen where the user types the peer's IP address and starts a sync. A click stores that address
 * in the application object. A worker thread then sends, through CommandSender, this device's own
 * Wi-Fi address prefixed with "IP", followed by the full data dump. The typed address is saved
 * under "ip" (so the field is prefilled next time) only when both sends succeed; on failure the
 * exception message is shown in a dialog. The click also starts SyncService if its static flag
 * says it is not running, so the peer's later commands can be received.
 */
package mmi.android.timetable.sync;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.preferences.GeneralPreferences;
import mmi.android.timetable.tools.ConnectionChecker;

public class SyncPreferenceActivity extends Activity implements OnClickListener, Runnable{
    private EditText ipBox;
    private Button connect;
    private static Stundenplan stundenplan;
    private Thread thread;
    private CommandSender sender;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncpreferences);
        sp = getSharedPreferences("ip", MODE_PRIVATE);
        ipBox = (EditText)findViewById(R.id.ipBox);
        ipBox.setText(sp.getString("ip", ""));
        connect = (Button)findViewById(R.id.btnConnect);
        connect.setOnClickListener(this);
        stundenplan = (Stundenplan)getApplicationContext();
        connect.setEnabled(ConnectionChecker.isConnected(this));

        sender = new CommandSender(this);
    }

    @Override
    public void onClick(View v){
        // The client IP must be set before sendData, because sendCommand reads it and throws
        // NoRouteToHostException when it is null.
        stundenplan.setClientIP(ipBox.getText().toString());
        sendData(Stundenplan.getData(this));
        if(!SyncService.isStarted())
            startService(new Intent(this, SyncService.class));
    }

    private void sendData(final String data){
        thread = new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    // Order matters: the peer first learns this device's address, then receives
                    // the data. If the first send throws, the second is never tried and the
                    // address is not saved.
                    sender.sendCommand("IP"+getIp());
                    sender.sendCommand(data);
                    Editor e = sp.edit();
                    e.putString("ip", ipBox.getText().toString());
                    e.commit();
                } catch (IOException e){
                    new AsyncDialog().execute(e.getMessage());
                }
                thread.interrupt();
            }
        });
        thread.start();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String getIp(){
        WifiManager wim = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wim.getConnectionInfo().getIpAddress());
    }

    @Override
    public void onBackPressed(){
        startActivity(new Intent(this, GeneralPreferences.class));
        finish();
    }

    @Override
    public void run(){
        new Thread(new Runnable(){
            public void run(){
                new Handler().post(new Runnable(){
                    public void run(){
                        while(true){
                            try{Thread.sleep(500);}
                            catch(InterruptedException e){e.printStackTrace();}
                            connect.setEnabled(ConnectionChecker.isConnected(SyncPreferenceActivity.this));
                        }
                    }
                });
            }
        });
    }

    /**
     * Carries an error message onto the UI thread. doInBackground only stores it, and
     * onPostExecute shows it in an alert unless the activity is finishing.
     */
    class AsyncDialog extends AsyncTask<String, Void, Void>{
        String message;

        @Override
        protected Void doInBackground(String... params){
            message = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            if(!isFinishing())
                new AlertDialog.Builder(SyncPreferenceActivity.this).setTitle(R.string.error).setMessage(message).setNeutralButton("OK", null).show();
        }
    }
}
