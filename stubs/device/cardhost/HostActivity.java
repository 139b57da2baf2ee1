package cardhost;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.cardapk.MainActivity;

/**
 * Stand-in for the launcher's card host (a host program, not rebuilt): its launcher Activity
 * holds a title group and a frame for the card, and drives the card through MainActivity's
 * public methods as the host does.
 */
public class HostActivity extends Activity {
    public RelativeLayout titleGroup;
    public FrameLayout cardFrame;
    public MainActivity card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout window = new LinearLayout(this);
        window.setOrientation(LinearLayout.VERTICAL);
        titleGroup = new RelativeLayout(this);
        window.addView(titleGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        cardFrame = new FrameLayout(this);
        window.addView(cardFrame);
        setContentView(window);
    }

    /** Loads the card: its view into the window, its expand button into the title, then moves it in. */
    public View showCard() {
        card = new MainActivity();
        View view = card.getView(this);
        if (view != null) {
            cardFrame.addView(view);
            card.initTitleView(titleGroup);
        }
        card.onMovingInHiBoard(0, new DismissAdapter(), new DismissAdapter.Listener(this, card));
        return view;
    }
}
