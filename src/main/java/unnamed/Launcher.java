/*
 * Gates the game behind a subscription check before handing control to the main MIDlet through
 * restartApp. start2 merges Subscription_ JAD properties over the built-in defaults and restores
 * expiry time, prompt state, grace start and retry count from a per-application record store. It
 * then acts on promptState: 0 starts run() on a background thread, 3 and 4 restart the app, and 6
 * and 7 redisplay the last message. run() asks the configured server once, saving a new expiry on
 * success and spending retries or the grace period on failure, while promptCancel and
 * commandAction drive the cancel-subscription dialog.
 */
package unnamed;

import com.ea.game.MainMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Subscription license check screen with RMS state tracking.
 */
public final class Launcher extends Canvas implements Runnable, CommandListener {

    private static Displayable message;

    /**
     * 0 means not checked yet and 1 means validating; run() sets 3 on success, grace or retry and
     * 6 when unsubscribed, and 7 marks a message or the cancel dialog on screen.
     */
    private static int promptState = 0;

    private static MIDlet midlet;
    private static MainMIDlet mainMidlet;

    private static String prompt = "";

    private static Launcher instance;

    private static int lastChoice = -1;

    private static long timeToAdd = 1000L * 60L * 60L * 24L; // 24 hours

    private static String recordStoreName = "";
    private static long expiryTime = -1L;
    private static RecordStore recordStore;

    private static final Command exitCommand = new Command("Exit", Command.SCREEN, 1);
    private static final Command yesCommand = new Command("Yes", Command.SCREEN, 2);
    private static final Command noCommand = new Command("No", Command.SCREEN, 1);
    private static final Command backCommand = new Command("Back", Command.SCREEN, 1);

    /**
     * Indexes line up with configuredValues; start2 looks each key up with the Subscription_
     * prefix.
     */
    private static final String[] propertyKeys = {
        "CancelConfirm", "Error", "CancellationURL", "Enable", "UnsubMsg",
        "ServerUrl", "GRACETIME", "TimeToAdd"
    };

    /**
     * Defaults used when a property is absent; index 6 is the grace period and index 7 the
     * validity period, both in milliseconds (43200000 is 12 hours, 86400000 is 24).
     */
    private static String[] configuredValues = {
        "Are you sure? Make sure browser window opens \"My Accounts\" or call customer care.",
        "Unable to connect.  Please try again later.",
        "http://license.example/0/0au1",
        "1",
        "You are no longer subscribed.",
        "http://license.example/prodmgr2/subscription",
        "43200000",
        "86400000"
    };

    private static boolean firstRun = true;
    /**
     * Stays -1 until start2 first records the current time and persists it.
     */
    private static long graceStart = -1L;
    /**
     * Network failures allowed before run() shows the error message; a successful check restores
     * it to 5.
     */
    private static int retryCount = 5;

    /**
     * Only the first call, while midlet is still null, loads properties and the saved record;
     * later calls just clear firstRun and act on the state already in memory.
     */
    public static void start2(MIDlet midlet, MainMIDlet mainMidlet) {
        if (Launcher.midlet == null) {
            firstRun = true;
            Launcher.midlet = midlet;

            for (int i = 0; i < propertyKeys.length; i++) {
                String propertyName = "Subscription_" + propertyKeys[i];
                String value = Launcher.midlet.getAppProperty(propertyName);
                if (value != null) {
                    configuredValues[i] = value;
                }
            }

            // A non-numeric TimeToAdd property makes parseLong throw NumberFormatException out of
            // start2.
            timeToAdd = Long.parseLong(configuredValues[7]);
            Launcher.mainMidlet = mainMidlet;

            recordStoreName = buildRecordStoreName();
            // An empty or missing MIDlet-Name leaves just the prefix, and then the store is not
            // opened here.
            if (!"subs_".equals(recordStoreName)) {
                try {
                    recordStore = RecordStore.openRecordStore(recordStoreName, true);
                    if (0 == recordStore.getNumRecords()) {
                        recordStore.closeRecordStore();
                    } else {
                        try {
                            // Record 1 holds long expiry, int state, long grace start and int
                            // retries, the 24-byte layout saveState writes; a short or corrupt
                            // record keeps whatever fields were read before the failure.
                            byte[] savedState = recordStore.getRecord(1);
                            ByteArrayInputStream bais = new ByteArrayInputStream(savedState);
                            DataInputStream dis = new DataInputStream(bais);
                            expiryTime = dis.readLong();
                            promptState = dis.readInt();
                            graceStart = dis.readLong();
                            retryCount = dis.readInt();
                        } catch (Exception e) {
                            // Ignore RMS reading exception
                        }
                        recordStore.closeRecordStore();
                    }
                } catch (RecordStoreFullException e) {
                } catch (RecordStoreNotFoundException e) {
                } catch (IllegalArgumentException e) {
                } catch (RecordStoreException e) {
                }
            }

            if (useRms()) {
                // An expired or never-set expiry forces a fresh check; with RMS turned off, every
                // launch checks.
                if (expiryTime <= System.currentTimeMillis() || -1L == expiryTime) {
                    promptState = 0;
                }
            } else {
                promptState = 0;
            }
        } else {
            firstRun = false;
        }

        if (graceStart == -1L) {
            graceStart = System.currentTimeMillis();
            saveState(expiryTime, promptState, graceStart, retryCount);
        }

        if (isEnabled()) {
            switch (promptState) {
                case 0:
                    // start license validation in the background
                    promptState = 1;
                    instance = new Launcher();
                    ((Displayable) instance).addCommand(exitCommand);
                    ((Displayable) instance).setCommandListener(instance);
                    new Thread(instance).start();
                    break;
                case 3:
                case 4:
                    Launcher.mainMidlet.restartApp(!firstRun);
                    break;
                case 6:
                case 7:
                    // show message screen
                    Display.getDisplay(Launcher.midlet).setCurrent(message);
                    break;
                case 1:
                case 2:
                case 5:
                default:
                    break;
            }
        } else {
            // With the check disabled the app starts directly, and restartApp gets false only when
            // promptState was still 0.
            boolean fresh = promptState == 0;

            promptState = 3;
            Launcher.mainMidlet.restartApp(!fresh);
        }
    }

    /**
     * Makes this canvas the stored message so that start2 can redisplay it in states 6 and 7, then
     * forces an immediate repaint.
     */
    private void showMessage(String text) {
        prompt = text;
        message = this;
        Display.getDisplay(midlet).setCurrent(this);
        ((Canvas) this).repaint();
        ((Canvas) this).serviceRepaints();
    }

    /**
     * Word-wraps prompt to the canvas width, one row per line at font height plus one pixel. Each
     * row takes the characters that fit and, unless the rest of the text fit entirely, cuts back
     * to the last space seen; if ten characters fit, "hello big world" remembers the space at
     * index 9, draws "hello big", and the next pass strips the leading space and draws "world".
     */
    protected final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, ((Displayable) this).getWidth(), ((Displayable) this).getHeight());
        g.setColor(255, 255, 255);

        String remaining = prompt;
        int line = 0;

        while (remaining.length() > 0) {
            if (remaining.startsWith(" ")) {
                remaining = remaining.substring(1);
            } else {
                int width = 0;
                int splitIndex = 0;
                int totalLen = 0;
                boolean wrapped = false;

                for (int i = 0; i < remaining.length(); i++) {
                    int charWidth = g.getFont().charWidth(remaining.charAt(i));
                    if (width + charWidth > ((Displayable) this).getWidth()) {
                        break;
                    }
                    width += charWidth;
                    if (remaining.charAt(i) == ' ') {
                        splitIndex = i;
                    }
                    totalLen++;
                    if (i == remaining.length() - 1) {
                        wrapped = true;
                    }
                }

                if (splitIndex > 0 && !wrapped) {
                    totalLen = splitIndex;
                }

                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                g.drawSubstring(remaining, 0, totalLen, 0, (g.getFont().getHeight() + 1) * line, 20);

                if (totalLen >= remaining.length() - 1) {
                    remaining = "";
                } else {
                    remaining = remaining.substring(totalLen);
                }
                line++;
            }
        }
    }

    /**
     * Reads the JAD property directly rather than configuredValues[3]; only the exact string 1
     * enables the check.
     */
    public static boolean isEnabled() {
        String enable = midlet.getAppProperty("Subscription_Enable");
        try {
            if (!"1".equals(enable)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Runs on the thread that start2 spawns and ends by either restarting the app or showing a
     * message. Any exception, including a response code other than 200 or 100, takes the retry
     * path.
     */
    public final void run() {
        HttpConnection connection = null;
        InputStream inputStream = null;

        Display.getDisplay(midlet).setCurrent(new Form("Validating License"));

        try {
            String url = configuredValues[5] + "?sellId=" +
                    midlet.getAppProperty("Subscription_SellableEntityId") + "&subNo=" +
                    midlet.getAppProperty("CarrierDeviceId");

            connection = (HttpConnection) Connector.open(url);
            inputStream = connection.openInputStream();

            boolean valid = false;
            if (connection.getResponseCode() == 200 || connection.getResponseCode() == 100) {
                // Only the first byte of the body is checked; the character 1 means subscribed.
                char response = (char) inputStream.read();
                if (response == '1') {
                    valid = true;
                }
            } else {
                throw new Exception();
            }

            if (valid) {
                promptState = 3;
                retryCount = 5;
                saveState(System.currentTimeMillis() + timeToAdd, promptState, graceStart, retryCount);
                mainMidlet.restartApp(false);
            } else {
                long now = System.currentTimeMillis();
                // Grace applies only if no expiry was ever saved and the grace period since
                // graceStart has not passed; with the 12-hour default, a device first seen 13
                // hours ago falls through to the unsubscribe message.
                boolean withinGrace = (now - graceStart) <= Long.parseLong(configuredValues[6]) && expiryTime == -1L;

                if (withinGrace) {
                    System.out.println("in grace time ");
                    promptState = 3;
                    mainMidlet.restartApp(false);
                } else {
                    System.out.println("outside grace time show unsubscribe");
                    promptState = 6;
                    showMessage(configuredValues[4]);
                }
            }
        } catch (Exception e) {
            // Each failed attempt still lets the game start and costs one retry; starting from 5,
            // five failures in a row are allowed and the sixth shows the error message.
            if (retryCount > 0) {
                promptState = 3;
                retryCount--;
                saveState(expiryTime, promptState, graceStart, retryCount);
                mainMidlet.restartApp(false);
            } else {
                showMessage(configuredValues[1]);
            }
        } finally {
            // Both closes swallow errors, including the NullPointerException raised when the
            // connection or stream was never opened.
            try {
                inputStream.close();
            } catch (Exception e) {
            }
            try {
                ((Connection) connection).close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * midlet is left set, so the next start2 skips reloading properties and the record but, with
     * promptState back at 0, starts a new validation.
     */
    public static void reset() {
        promptState = 0;
        instance = null;
        mainMidlet = null;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == exitCommand) {
            mainMidlet.exit();
        } else if (cmd == noCommand || cmd == backCommand) {
            ((Displayable) instance).removeCommand(backCommand);
            ((Displayable) instance).removeCommand(noCommand);
            ((Displayable) instance).removeCommand(yesCommand);

            // Both 3 and 4 make start2 restart the app.
            promptState = lastChoice == 0 ? 3 : 4;
            mainMidlet.restartApp(true);
        } else if (cmd == yesCommand) {
            ((Displayable) instance).removeCommand(yesCommand);
            ((Displayable) instance).removeCommand(noCommand);

            try {
                // Opens the cancellation URL in the platform browser and exits; each failure keeps
                // the app open with an explanation, the URL and a Back command.
                midlet.platformRequest(configuredValues[2]);
                mainMidlet.exit();
            } catch (ConnectionNotFoundException e) {
                showError("We are unable to open browser.\n Please visit the following link to cancel subscription.");
            } catch (SecurityException e) {
                showError("The application is not signed.");
            } catch (Exception e) {
                showError("Some unknown error occured while launching browser.");
            }

            promptState = 7;
        }
    }

    private void showError(String error) {
        ((Displayable) instance).addCommand(backCommand);
        showMessage(error + "\n " + configuredValues[2]);
    }

    /**
     * Defaults to true; only the property value no, ignoring case and surrounding spaces, turns
     * RMS off.
     */
    private static boolean useRms() {
        try {
            String rmsProperty = midlet.getAppProperty("Subscription_USE_RMS");
            if (rmsProperty == null) {
                return true;
            }
            if (!"no".equals(rmsProperty.trim().toLowerCase())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Writes the 24-byte record that start2 reads back, adding record 1 to an empty store and
     * overwriting it otherwise. Every failure is swallowed, so the in-memory state can differ from
     * what the next launch restores.
     */
    private static void saveState(long expiry, int state, long grace, int retries) {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            Object store = null;
            dos.writeLong(expiry);
            dos.writeInt(state);
            dos.writeLong(grace);
            dos.writeInt(retries);

            byte[] data = baos.toByteArray();

            if (0 == recordStore.getNumRecords()) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }

            recordStore.closeRecordStore();
        } catch (IOException e) {
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreNotFoundException e) {
        } catch (IllegalArgumentException e) {
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Trimmed, lowercased MIDlet-Name cut to 25 characters, so the full name stays within the
     * 32-character limit MIDP sets for record store names.
     */
    private static String buildRecordStoreName() {
        String name = "subs_";
        try {
            if (midlet.getAppProperty("MIDlet-Name").trim().length() > 25) {
                name = name + midlet.getAppProperty("MIDlet-Name").trim().toLowerCase().substring(0, 25);
            } else {
                name = name + midlet.getAppProperty("MIDlet-Name").trim().toLowerCase();
            }
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Swaps the Exit command for Yes and No and shows the confirmation text; commandAction then
     * either opens the cancellation page or restarts the app.
     */
    public static void promptCancel() {
        if (null == instance) {
            instance = new Launcher();
        }

        Launcher target = instance;
        ((Displayable) instance).removeCommand(exitCommand);
        ((Displayable) instance).addCommand(yesCommand);
        ((Displayable) instance).addCommand(noCommand);

        target.showMessage(configuredValues[0]);

        ((Displayable) instance).setCommandListener(instance);
        promptState = 7;
    }
}
