// Stand-in for the billing SDK's opening activity, which can't be had here: it only opens the
// game's Midlet and finishes.
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.Engine.Midlet;

public class GameOpenActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Midlet.class));
		finish();
	}
}
