/*
 * Runs SmsFreak headless in MicroEmulator once per test, presses commands through the display's
 * event thread and polls the display for the screen expected next. Standard output is teed once
 * per class into a shared buffer, which is emptied before each launch and then scanned for the
 * lines the SMS network printed. The helpers chain as a user would: form dismisses the launch
 * splash, confirm fills and submits the form and then the composer, and schedule goes on to Yes
 * and the second splash's Ok.
 */
package hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.netbeans.microedition.lcdui.SplashScreen;
import org.netbeans.microedition.lcdui.wma.SMSComposer;

/**
 * One test for each job of SmsFreak, run in MicroEmulator as a user runs it: commands are pressed
 * on the screen that holds them, and what the SMS network printed is read from standard output.
 */
public class SmsFreakTest {

    /**
     * Static because the static captureOutput fills it. Output threads write to it and the test
     * thread reads it, so every access locks on the buffer itself.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * Set by start to the MIDlet that the current test launched.
     */
    private SmsFreak freak;

    @BeforeClass
    public static void captureOutput() {
        // The original stream is kept so that each byte still reaches the console as well as the
        // buffer.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                // Locking per byte means count never splits the buffer while another thread is
                // appending to it.
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
    }

    @Before
    public void start() throws Exception {
        synchronized (printed) {
            // Emptied before launch, so count only sees lines printed during the current test.
            printed.reset();
        }
        // Headless, with the record store in memory and the MIDlet loaded by the system class
        // loader, so the MIDlet class is the one the cast below expects.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "hello.SmsFreak"});
        freak = (SmsFreak) MIDletBridge.getCurrentMIDlet();
    }

    @Test
    public void launchShowsTheSplashAndAfterItsTimeoutTheForm() throws Exception {
        SplashScreen splash = (SplashScreen) waitFor(SplashScreen.class);
        long shown = System.currentTimeMillis();
        assertEquals("SmsFreak", splash.getTitle());
        Form form = (Form) waitFor(Form.class);
        // The form may not appear less than 4500 ms after the splash was first seen, which shows
        // the form waited for the splash's timeout.
        assertTrue(System.currentTimeMillis() - shown >= 4500);
        assertEquals("SmsFreak", form.getTitle());
        // MicroEmulator's DateField gives its label back as null, so the date field is checked by itself.
        assertSame(freak.getDateField(), form.get(0));
        // A null entry is not compared: index 0 is the date field checked above, and index 2 is
        // skipped by starting the loop at 1.
        String[] labels = {null, "Number Of Sms", null, "Repeat After Every(min)", "Phone Number", "Message"};
        assertEquals(labels.length, form.size());
        for (int i = 1; i < labels.length; i++) {
            assertEquals(labels[i], form.get(i).getLabel());
        }
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        press(form(), freak.getExitCommand());
        assertDestroyed();
    }

    @Test
    public void aTimeBeforeTheLaunchIsRefused() throws Exception {
        Form form = form();
        // One minute before the launch time that the MIDlet recorded.
        freak.getDateField().setDate(new Date(freak.launched.getTime() - 60000));
        press(form, freak.getFormOkCommand());
        Alert alert = (Alert) waitFor(Alert.class);
        assertEquals("You Cant Shedule Your Task To Previous Time...!", alert.getString());
        press(alert, freak.getPastTimeOkCommand());
        waitFor(Form.class);
    }

    @Test
    public void anEmptyNumberFieldIsAskedForAndTheFormStays() throws Exception {
        Form form = form();
        // Only the interval is filled and the count is left as the form gave it, which should
        // bring up the alert asking for both.
        freak.getIntervalField().setString("0");
        press(form, freak.getFormOkCommand());
        Alert alert = (Alert) waitFor(Alert.class);
        assertEquals("Fill In Number Of Sms And Repeat After Every(min)...!", alert.getString());
        // After the alert the form must still take input and reach the confirm alert.
        confirm(form, new Date(System.currentTimeMillis() + 600000), "1", "0", "5551234", "hello");
    }

    @Test
    public void theComposerShowsTheFormAndYesLeadsToTheSecondSplash() throws Exception {
        Date at = new Date(System.currentTimeMillis() + 600000);
        Alert confirm = confirm(form(), at, "1", "0", "5551234", "see you at 6");
        assertEquals("Confirm Schedule For\n" + at, confirm.getString());
        // A line that was never printed counts zero, so counts reflect only lines that were
        // actually sent.
        assertEquals(0, count("SMS to 0000: hi"));
        // Sending straight through the composer prints exactly one line for its number and text.
        freak.getSmsComposer().sendSMS();
        assertEquals(1, count("SMS to 5551234: see you at 6"));
        press(confirm, freak.getYesCommand());
        SplashScreen second = (SplashScreen) waitFor(SplashScreen.class);
        assertSame(freak.getStartSplashScreen(), second);
        press(second, freak.getBackCommand());
        waitFor(Form.class);
    }

    @Test
    public void noOnTheConfirmReturnsToTheFormWhichSchedulesAgain() throws Exception {
        Form form = form();
        Alert confirm = confirm(form, new Date(System.currentTimeMillis() + 600000), "1", "0", "5551234", "hello");
        press(confirm, freak.getNoCommand());
        waitFor(form);
        // Displayable's getCommands is not reachable through normal access, so reflection reads
        // the command vector to prove Ok is still attached after No.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        assertTrue(((Vector) commands.invoke(form)).contains(freak.getFormOkCommand()));
        Date at = new Date(System.currentTimeMillis() + 1200000);
        confirm = confirm(form, at, "1", "0", "5559876", "bye");
        assertEquals("Confirm Schedule For\n" + at, confirm.getString());
        freak.getSmsComposer().sendSMS();
        assertEquals(1, count("SMS to 5559876: bye"));
    }

    @Test
    public void okOnTheSecondSplashSendsEachMessageThenShowsSuccess() throws Exception {
        // Thirty seconds ahead is less than a minute away, so sending starts at once. With an
        // interval of 0 both messages go out back to back, which gives the count of 2.
        schedule(new Date(System.currentTimeMillis() + 30000), "5551234", "0");
        Alert success = (Alert) waitFor(Alert.class);
        assertTrue(success.getString().startsWith("Sms Dilevered Successfully...!"));
        assertEquals(2, count("SMS to 5551234: see you at 6"));
        press(success, freak.getSuccessOkCommand());
        assertDestroyed();
    }

    @Test
    public void aLaterTimeWaitsOnTheThirdSplashUntilAMinuteBefore() throws Exception {
        // The wait must count from now, not from the launch 3 s ago.
        Thread.sleep(3000);
        // Sixty-two seconds ahead is more than a minute away, so the app must hold on the wait
        // splash until about 2 s from now.
        Date at = new Date(System.currentTimeMillis() + 62000);
        schedule(at, "5551234", "0");
        waitFor(freak.getWaitSplashScreen());
        Thread.sleep(500);
        assertSame(freak.getWaitSplashScreen(), freak.getDisplay().getCurrent());
        assertEquals(0, count("SMS to 5551234: see you at 6"));
        // Worked example: at = now + 62000, so this sleeps until at − 58500 = now + 3500. That is
        // 1.5 s after the one-minute mark, by which time both messages must be printed.
        Thread.sleep(at.getTime() - 58500 - System.currentTimeMillis());
        assertEquals(2, count("SMS to 5551234: see you at 6"));
    }

    @Test
    public void aRefusedMessageShowsTheErrorAlertWhichStaysAndWhoseOkExits() throws Exception {
        schedule(new Date(System.currentTimeMillis() + 30000), "", "0");
        Alert error = (Alert) waitFor(Alert.class);
        assertEquals("\"Error Sending In SMS...!\"", error.getString());
        // Polls for at most 10 s until smsNumber passes smsCount, then checks that the error alert
        // is still on screen.
        for (int i = 0; i < 100 && freak.smsNumber <= freak.smsCount; i++) {
            Thread.sleep(100);
        }
        assertSame(error, freak.getDisplay().getCurrent());
        press(error, freak.getErrorOkCommand());
        assertDestroyed();
    }

    @Test
    public void pauseThenStartKeepsTheCurrentScreen() throws Exception {
        Form form = form();
        // Pausing and restarting through MicroEmulator's MIDlet access must not swap the screen
        // that was showing.
        MIDletBridge.getMIDletAccess(freak).pauseApp();
        MIDletBridge.getMIDletAccess(freak).startApp();
        Thread.sleep(500);
        assertSame(form, freak.getDisplay().getCurrent());
    }

    /** Dismisses the launch splash and returns the form. */
    private Form form() throws Exception {
        // Pressing DISMISS_COMMAND skips the splash's timeout instead of waiting for it.
        press(waitFor(SplashScreen.class), SplashScreen.DISMISS_COMMAND);
        return (Form) waitFor(Form.class);
    }

    /** Fills the form, presses its Ok and then the composer's Ok, and returns the confirm alert. */
    private Alert confirm(Form form, Date at, String count, String every, String number, String message) throws Exception {
        freak.getDateField().setDate(at);
        freak.getSmsCountField().setString(count);
        freak.getIntervalField().setString(every);
        freak.getPhoneNumberField().setString(number);
        freak.getMessageField().setString(message);
        press(form, freak.getFormOkCommand());
        // The composer's Ok leads on to the confirm alert.
        press(waitFor(SMSComposer.class), freak.getComposerOkCommand());
        return (Alert) waitFor(Alert.class);
    }

    /** Schedules two messages, every minutes apart, and presses OK on the second splash. */
    private void schedule(Date at, String number, String every) throws Exception {
        Alert confirm = confirm(form(), at, "2", every, number, "see you at 6");
        press(confirm, freak.getYesCommand());
        press(waitFor(SplashScreen.class), freak.getStartOkCommand());
    }

    /** Presses the command in the display's event thread, where MicroEmulator hands on a key press. */
    private void press(final Displayable screen, final Command command) {
        // callSerially queues the press behind the emulator's own events, so the commandAction
        // call never runs alongside them.
        freak.getDisplay().callSerially(new Runnable() {
            public void run() {
                freak.commandAction(command, screen);
            }
        });
    }

    /** Waits, at most 10 s, until the display shows the given screen or a screen of the given class. */
    private Displayable waitFor(Object screen) throws Exception {
        // 100 tries with 100 ms sleeps gives the 10 s limit.
        for (int i = 0; i < 100; i++) {
            Displayable current = freak.getDisplay().getCurrent();
            // A Class argument matches any instance of that class. Any other argument must be the
            // identical screen.
            if (current == screen || screen instanceof Class && ((Class) screen).isInstance(current)) {
                return current;
            }
            Thread.sleep(100);
        }
        // The error message names the screen shown instead, which helps tell a wrong screen from a
        // late one.
        throw new AssertionError(screen + " not shown, but " + freak.getDisplay().getCurrent());
    }

    private void assertDestroyed() throws Exception {
        // Polls for at most 10 s until MicroEmulator has dropped the MIDlet's context, which
        // happens once the MIDlet is destroyed.
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(freak) != null; i++) {
            Thread.sleep(100);
        }
        assertNull(MIDletBridge.getMIDletContext(freak));
    }

    /** Counts the lines printed since the start of the test that equal the given one. */
    private int count(String line) {
        String[] lines;
        synchronized (printed) {
            // Splitting on an optional \r handles either line ending that println may write.
            lines = printed.toString().split("\r?\n");
        }
        int found = 0;
        for (int i = 0; i < lines.length; i++) {
            // Only whole, identical lines count, so a line that merely contains the text is not
            // counted.
            if (lines[i].equals(line)) {
                found++;
            }
        }
        return found;
    }
}
