// Stand-in for the billing SDK, which can't be had here: it keeps what the game gives it,
// shows plain dialogs and never pays or unlocks anything.
package cn.telvebex.gamebilling.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class GameInterface {
	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private static Activity activity;
	private static String gameName;
	private static String cpName;
	private static String cpTel;

	public static void initializeApp(Activity a, String game, String cp, String tel) {
		activity = a;
		gameName = game;
		cpName = cp;
		cpTel = tel;
	}

	// The game calls this from its own thread, so the dialog is shown on the UI thread.
	public static void exit(final GameExitCallback callback) {
		final Activity a = activity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(a)
						.setTitle(gameName)
						.setMessage("Exit the game?")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onConfirmExit();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.onCancelExit();
							}
						})
						.setCancelable(false)
						.show();
			}
		});
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void viewMoreGames(final Activity a) {
		a.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(a, "More games from " + cpName + " (" + cpTel + ")", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
