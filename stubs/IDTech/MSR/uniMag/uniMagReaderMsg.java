/*
 * Stand-in for the IDTech uniMag card reader SDK (IDTech.MSR), which no registry serves.
 * Only what the app calls; written from the app's callers (CreditCardPayment).
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

/** The reader's callbacks to the app; uniMagReader calls them on the main thread. */
public interface uniMagReaderMsg {
    boolean getUserGrant(int type, String message);

    void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);

    void onReceiveMsgAutoConfigProgress(int progressValue);

    void onReceiveMsgAutoConfigProgress(int progressState, double timeoutValue, String value);

    void onReceiveMsgFailureInfo(int errState, String info);

    void onReceiveMsgCardData(byte flagOfCardData, byte[] msrData);

    void onReceiveMsgCommandResult(int commandID, byte[] result);

    void onReceiveMsgConnected();

    void onReceiveMsgDisconnected();

    void onReceiveMsgTimeout(String message);

    void onReceiveMsgToCalibrateReader();

    void onReceiveMsgToConnect();

    void onReceiveMsgToSwipeCard();

    void onReceiveMsgProcessingCardData();

    @Deprecated
    void onReceiveMsgSDCardDFailed(String info);
}
