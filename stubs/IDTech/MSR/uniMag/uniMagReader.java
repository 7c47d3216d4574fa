/*
 * Stand-in for the IDTech uniMag card reader SDK (IDTech.MSR), which no registry serves.
 * Only what the app calls; written from the app's callers (CreditCardPayment).
 */
package IDTech.MSR.uniMag;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * A uniMag reader in the audio jack. registerListen looks for it: when a wired headset is plugged
 * in (AudioManager.isWiredHeadsetOn), the reader powers up and reports itself connected; with
 * nothing in the jack nothing happens. After startSwipeCard the reader waits for one card: a test
 * passes it with swipeCard. Callbacks arrive on the main thread.
 */
public class uniMagReader {

    public enum ReaderType {
        UM_OR_PRO
    }

    /** The reader that is listening, which receives swipeCard. */
    private static uniMagReader listening;

    private final uniMagReaderMsg callback;
    private final Context context;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean waitingForCard;

    public uniMagReader(uniMagReaderMsg callback, Context context, ReaderType type) {
        this.callback = callback;
        this.context = context;
    }

    public void registerListen() {
        listening = this;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.isWiredHeadsetOn()) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (listening != uniMagReader.this) {
                        return;
                    }
                    callback.onReceiveMsgToConnect();
                    connected = true;
                    callback.onReceiveMsgConnected();
                }
            });
        }
    }

    public void unregisterListen() {
        if (listening == this) {
            listening = null;
        }
        waitingForCard = false;
    }

    /** null: the built-in configuration is used. */
    public void setXMLFileNameWithPath(String path) {
    }

    /** The built-in configuration needs no loading and no download. */
    public boolean loadingConfigurationXMLFile(boolean downloadIfMissing) {
        return true;
    }

    /** The reader waits for a card; without a connected reader nothing happens. */
    public boolean startSwipeCard() {
        if (!connected || listening != this) {
            return false;
        }
        waitingForCard = true;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveMsgToSwipeCard();
            }
        });
        return true;
    }

    public void stopSwipeCard() {
        waitingForCard = false;
    }

    public void release() {
        unregisterListen();
        connected = false;
    }

    /**
     * A card passed through the listening reader: its raw track data (e.g.
     * "%B4111111111111111^TEST/CARD^2912?;4111111111111111=2912?") reaches the app. Returns false
     * when no reader is waiting for a card.
     */
    public static boolean swipeCard(String trackData) {
        final uniMagReader reader = listening;
        if (reader == null || !reader.waitingForCard) {
            return false;
        }
        reader.waitingForCard = false;
        final byte[] data = trackData.getBytes();
        reader.mainThread.post(new Runnable() {
            @Override
            public void run() {
                reader.callback.onReceiveMsgProcessingCardData();
                reader.callback.onReceiveMsgCardData((byte) 0, data);
            }
        });
        return true;
    }
}
