/*
 * Builds and shows alert, question, list, text-to-speech reminder and volume dialogs for one
 * Activity, and runs queued tasks behind a single progress dialog. wait() adds a task to the
 * queue. When no dialog is up, it shows one and starts a worker thread that runs the tasks one at
 * a time. After each task the worker hands control to myProgressHandler and blocks until the
 * handler answers. The handler then shows the next task's message, or dismisses the dialog and
 * clears myProgress when the queue is empty, which ends the worker.
 */
package vn.welvorio.lvtd_eve;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import vn.welvorio.lvtd_eve_free.R;

public class DialogManager {
	private static final String TAG = "[MTDDialogManager]";
	/**
	 * Set when wait() opens a dialog and cleared by the handler once the queue drains. It is
	 * volatile so the worker thread's loop check sees the handler's change.
	 */
	private volatile ProgressDialog myProgress;
	/**
	 * Concurrent queue because wait() offers on the caller's thread while the worker polls. After
	 * the worker polls a task, the head is the next task, and the handler peeks at it for its
	 * message.
	 */
	private final Queue<Pair> myTaskQueue = new ConcurrentLinkedQueue<Pair>();
	/**
	 * One queued task together with the text shown while it runs.
	 */
	private static class Pair {
		final Runnable myAction;
		final String myMessage;
		Pair(final Runnable action, final String message) {
			myAction = action;
			myMessage = message;
		}
	}
	/**
	 * Runs on the thread that created this manager. An empty queue dismisses the dialog and clears
	 * myProgress, which ends the worker loop. Otherwise it shows the next task's message. notify
	 * always wakes the worker waiting after each task, even when the dialog's window is gone.
	 */
	final Handler myProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {
				synchronized (DialogManager.this) {
					DialogManager.this.notify();
					if (myTaskQueue.isEmpty()) {
						final ProgressDialog progress = myProgress;
						// myProgress is cleared before dismiss so the worker loop fails its
						// identity check and stops, and so the next wait() call opens a new dialog
						// and starts a new worker.
						myProgress = null;
						progress.dismiss();
					} else
						myProgress.setMessage(myTaskQueue.peek().myMessage);
				}
			} catch (final Exception e) {
				final StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Log.e(TAG, sw.toString());
			}
		}
    };

    private Activity myActivity;

    public DialogManager(final Activity a) {
        myActivity = a;
    }

    /**
     * Shows the standard alert icon with a single OK button that only closes the dialog.
     */
    public final void showInfomationBox(String title, String name) {
        showAlert(android.R.drawable.ic_dialog_alert, title, name);
    }

    /**
     * OK runs action, if it is non-null, directly inside the click callback; with a null action OK
     * only closes the dialog.
     */
    public final void showErrorBox(String title, String errors, final Runnable action) {
        AlertDialog dialog = new AlertDialog.Builder(myActivity).create();
        dialog.setTitle(title);
        dialog.setMessage(errors);
        dialog.setButton(myActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			if (action != null)
    				action.run();
    		}
        });
        dialog.show();
    }

    /**
     * Adds only buttons with a non-null label; setButton, setButton2 and setButton3 map them to
     * BUTTON1, BUTTON2 and BUTTON3. One shared AlertListener routes each click to the matching
     * action. The dialog is returned so the caller can dismiss it.
     */
    public final Dialog showQuestionBox(String title, String name, final String button1, final Runnable action1, final String button2, final Runnable action2, final String button3, final Runnable action3) {
        AlertDialog dialog = new AlertDialog.Builder(myActivity).create();
        final AlertListener al = new AlertListener(action1, action2, action3);
        dialog.setTitle(title);
        dialog.setMessage(name);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        if (button1 != null)
        	dialog.setButton(button1, al);
        if (button2 != null)
        	dialog.setButton2(button2, al);
        if (button3 != null)
        	dialog.setButton3(button3, al);
        dialog.show();
        return dialog;
    }

   /**
    * Returns the dialog without showing it and with no item click listener; the caller must show
    * it.
    */
   public final AlertDialog createListDialog(String title, final String[] stringArray) {
    	return new AlertDialog.Builder(myActivity).setTitle(title).setItems(stringArray, null).create();
    }
    
    private void showAlert(int icon_id, String title, String name) {
        AlertDialog dialog = new AlertDialog.Builder(myActivity).create();
        dialog.setTitle(title);
        dialog.setMessage(name);
        dialog.setIcon(icon_id);
        dialog.setButton(myActivity.getResources().getString(R.string.ok), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    private static class AlertListener implements DialogInterface.OnClickListener {
    	private final Runnable myAction1;
    	private final Runnable myAction2;
    	private final Runnable myAction3;

        public AlertListener(Runnable action1, Runnable action2, Runnable action3) {
        	myAction1 = action1;
        	myAction2 = action2;
        	myAction3 = action3;
        }

        @Override
		public void onClick(DialogInterface dialog, int whichButton) {
        	// Picks the action for the pressed button and posts it through a new Handler on the
        	// clicking thread's looper, so it runs after this callback returns and the dialog is
        	// dismissed. An unknown button or a null action only dismisses.
        	Runnable action = null;
            switch (whichButton) {
            case AlertDialog.BUTTON1:
            	action = myAction1;
            	break;
            case AlertDialog.BUTTON2:
            	action = myAction2;
            	break;
            case AlertDialog.BUTTON3:
            	action = myAction3;
            }
            if (action != null)
            	new Handler().post(action);
            dialog.dismiss();
        }
    }

	/**
	 * If a dialog is already up, the task is only queued and the running worker reaches it in
	 * turn. Otherwise an indeterminate, non-cancelable dialog with this message opens and a worker
	 * starts. The offer and this check hold the handler's lock, so a task lands either before the
	 * handler checks for an empty queue or after it has cleared myProgress, which starts a new
	 * dialog.
	 */
	public void wait(String message, final Runnable action) {
		ProgressDialog currentProgress;
		synchronized (this) {
			myTaskQueue.offer(new Pair(action, message));
			if (myProgress != null)
				return;
			myProgress = ProgressDialog.show(myActivity, null, message, true, false);
			currentProgress = myProgress;
		}
		final ProgressDialog currentProgressFinal = currentProgress;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Example: wait(A) then wait(B). A opens the dialog and starts the worker, and B
				// is only queued. The worker runs A, the handler sees B and shows B's message, the
				// worker runs B, and the handler finds the queue empty and dismisses. Actions run
				// on this background thread.
				while (myProgress == currentProgressFinal && !myTaskQueue.isEmpty()) {
					final Pair pair = myTaskQueue.poll();
					pair.myAction.run();
					// The message is sent while this thread holds the lock, and wait() is what
					// releases it. So the handler's notify cannot come before this thread is
					// waiting, and the next task starts only after the dialog is updated.
					synchronized (DialogManager.this) {
						myProgressHandler.sendEmptyMessage(0);
						try {
							DialogManager.this.wait();
						} catch (final InterruptedException e) {
							final StringWriter sw = new StringWriter();
							e.printStackTrace(new PrintWriter(sw));
							Log.e(TAG, sw.toString());
						}
					}
				}
			}
		}).start();
	}

	
	/**
	 * Yes posts an intent that asks to install text-to-speech data; No only closes the dialog.
	 */
	public void showCheckSoundDialog(){
		final Runnable action = new Runnable() {
				@Override
				public void run() {
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					
					myActivity.startActivity(installIntent);

				}
			};
			DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) {
			       switch (which) {
			         case DialogInterface.BUTTON1:  // Yes : Check data
			        	 new Handler().post(action);
			           break;

			         default:
			           break;
			         }
			       
			       }

			};
			AlertDialog reminder = new AlertDialog.Builder( myActivity ).create();
			reminder.setTitle(R.string.nosound_data_title);
			View reminderView = myActivity.getLayoutInflater().inflate(R.layout.dialog_ask_for_sound, null);
			reminder.setView(reminderView);
			
				reminder.setButton(myActivity.getString(R.string.yes), listener);
				reminder.setButton2(myActivity.getString(R.string.no), listener);
				// The checkbox is the inverse of OptionShowTTSReminder: it starts checked when the
				// option is false, checking it stores false and unchecking it stores true.
				CheckBox cb = (CheckBox) reminderView.findViewById(R.id.cb_remind_later);
				cb.setChecked(!((App)myActivity.getApplication()).OptionShowTTSReminder.getValue());
				cb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						if(cb.isChecked()){
							
							((App)myActivity.getApplication()).OptionShowTTSReminder.setValue(false);
						}else{
							((App)myActivity.getApplication()).OptionShowTTSReminder.setValue(true);
						}
						
					}
				});
				reminder.show();
	}
	
	/**
	 * OK sets the music stream to the seekbar position with FLAG_PLAY_SOUND, so a sound plays at
	 * the new level; Cancel leaves the volume unchanged.
	 */
	public void showVolumeDialog(){
		AlertDialog reminder = new AlertDialog.Builder( myActivity ).create();
		reminder.setTitle(R.string.settings_volume);
		View reminderView = myActivity.getLayoutInflater().inflate(R.layout.dialog_volume, null);
		reminder.setView(reminderView);
		final SeekBar seekbar = (SeekBar) reminderView.findViewById(R.id.sb_volume);
		final AudioManager audioMgr = (AudioManager) myActivity.getSystemService(Context.AUDIO_SERVICE);
		DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		       switch (which) {
		         case DialogInterface.BUTTON1:  // OK : apply volume
		        	 audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, seekbar.getProgress(), AudioManager.FLAG_PLAY_SOUND);
		           break;

		         default:
		           break;
		         }
		       
		       }

		};
		
		
		// Max is set before progress so the current volume lands on the stream's own 0..max scale
		// rather than the SeekBar's default range.
		seekbar.setMax(audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekbar.setProgress(audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		
		reminder.setButton(myActivity.getString(R.string.ok), listener);
		reminder.setButton2(myActivity.getString(R.string.cancel), listener);
		
		
		reminder.show();
}
}
