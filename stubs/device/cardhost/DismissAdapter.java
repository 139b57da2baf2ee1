package cardhost;

import android.app.Activity;
import android.app.KeyguardManager;

import com.vivo.cardapk.MainActivity;

/**
 * Stand-in for the host's keyguard dismiss adapter. The card builds a new one through the second
 * declared constructor with the listener and calls requestDismissKeyguard, which asks the system
 * to dismiss the keyguard and reports the outcome to the card's onDismissResult (1 on success).
 */
public class DismissAdapter {
    private final Listener listener;

    public DismissAdapter() {
        this.listener = null;
    }

    DismissAdapter(Listener listener) {
        this.listener = listener;
    }

    public void requestDismissKeyguard() {
        KeyguardManager keyguard = listener.host.getSystemService(KeyguardManager.class);
        keyguard.requestDismissKeyguard(listener.host, new KeyguardManager.KeyguardDismissCallback() {
            @Override
            public void onDismissSucceeded() {
                listener.card.onDismissResult(1);
            }

            @Override
            public void onDismissCancelled() {
                listener.card.onDismissResult(0);
            }

            @Override
            public void onDismissError() {
                listener.card.onDismissResult(-1);
            }
        });
    }

    /** What the host hands the card as the dismiss listener. */
    public static class Listener {
        final Activity host;
        final MainActivity card;

        Listener(Activity host, MainActivity card) {
            this.host = host;
            this.card = card;
        }
    }
}
