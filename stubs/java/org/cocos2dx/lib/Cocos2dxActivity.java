// Stand-in for the game engine's (cocos2d-x) activity; the engine itself is not part of this project.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * A plain activity whose one view stands for the engine's game view.
 */
public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.rgb(16, 64, 48));
        setContentView(gameView);
    }
}
