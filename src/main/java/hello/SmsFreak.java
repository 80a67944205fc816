package hello;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;
import org.netbeans.microedition.lcdui.wma.SMSComposer;

/**
 * MIDlet that schedules one or more SMS to a single recipient. The flow is splash, then form,
 * then the composer, then a confirm alert, then startSplashScreen, which starts the sending
 * thread.
 * Every screen is built lazily once and reused; the composer and the confirm alert take the
 * form's values again each time they are reached.
 */
public class SmsFreak extends MIDlet implements CommandListener {

    private boolean midletPaused = false;

    private Command backCommand;
    private Command startOkCommand;
    private Command formOkCommand;
    private Command successOkCommand;
    private Command yesCommand;
    private Command pastTimeOkCommand;
    private Command exitCommand;
    private Command errorOkCommand;
    private Command noCommand;
    private Command composerOkCommand;
    private SplashScreen startSplashScreen;
    private Alert successAlert;
    private SplashScreen waitSplashScreen;
    private Alert pastTimeAlert;
    private SplashScreen splashScreen;
    private Form form;
    private TextField smsCountField;
    private Spacer spacer;
    private DateField dateField;
    private TextField phoneNumberField;
    private TextField intervalField;
    private TextField messageField;
    private Alert errorAlert;
    private SMSComposer smsComposer;
    private Alert confirmAlert;
    private Image waitSplashImage;
    private Image startSplashImage;
    private Image splashImage;

    /**
     * These defaults for the message and the phone number hold until readForm() reads the form.
     */
    String message = "hi";
    String phoneNumber = "0000";
  
    String m;
    String confirmText;
    String launchedText;
    String scheduledText;
    String millisAheadText;
    boolean failed;
    double count;
    long everyMillis;
    long millisAhead;
    long intervalMillis;
    long l3;
    double d3;
    int intervalMinutes;
    int d;
    int smsCount;
    int smsNumber = 0;
    int everyMinutes;
    
    /**
     * Captured when the MIDlet object is created, not when the schedule is confirmed, so
     * millisAhead counts from app launch.
     */
    Date launched = new Date();
    Date scheduled;

    /**
     * Copies the form input into fields. Each NUMERIC field is parsed with parseInt, so an empty
     * field throws NumberFormatException.
     */
    public void readForm() {
        phoneNumber = phoneNumberField.getString();
        intervalMinutes = Integer.parseInt(intervalField.getString());
        // The interval is given in minutes and stored in milliseconds, e.g. 5 min gives 300000 ms.
        // intervalMillis paces the sending loop.
        intervalMillis = intervalMinutes * 60L * 1000;// milisecond
        smsCount = Integer.parseInt(smsCountField.getString());
        message = messageField.getString();
        everyMinutes = Integer.parseInt(intervalField.getString());
        
        // Holds the same millisecond value as intervalMillis, parsed again from intervalField.
        everyMillis = everyMinutes*60000L;
    }
    
    /**
     * scheduled must already be set from dateField. millisAhead is the wait in ms from launched to
     * scheduled, e.g. 10 minutes later gives 600000. A negative value means the chosen time is
     * before launched.
     */
    public void caltime() {
        launchedText = launched.toString();
        scheduledText = scheduled.toString();
        millisAhead = (scheduled.getTime() - launched.getTime());   ///milisecond

        millisAheadText = String.valueOf(millisAhead);
        // This text becomes the body of the confirm alert.
        confirmText = new StringBuffer() .append("Confirm Schedule For\n") .append(scheduledText)
            .toString();
    }
   

    /**
     * Sending thread. It reads scheduled, smsCount, intervalMillis and smsComposer from the MIDlet,
     * so readForm() and getSmsComposer() must have run before start().
     */
    public static class sms extends Thread
    {
        private final SmsFreak freak;

        public sms(SmsFreak freak)
        {
            this.freak = freak;
        }
                

         public void run()
         {
            try
            {
            
            // wait until one minute before the scheduled time
            long delay = freak.scheduled.getTime() - System.currentTimeMillis() - 60000;
            // If scheduled is at most 60000 ms away, sending starts at once without sleeping. For
            // scheduled ten minutes away it sleeps 540000 ms.
            if (delay > 0) {
                Thread.sleep(delay);
            }
              
            }
            catch(InterruptedException ex){}
             // Also reached after an interruption, so an interrupted wait still sends immediately.
             sendAll();
         }
         
        
        /**
         * Sends smsCount messages, pausing intervalMillis ms between them but not after the last.
         * With smsCount = 3 and intervalMillis = 120000, sends go out at 0, 2 and 4 minutes. If
         * smsCount < 1 nothing is sent and no alert is shown.
         */
        public void sendAll() {
            // smsNumber is a field on the MIDlet, not a local, so the counter is shared with the
            // MIDlet instance.
            freak.smsNumber = 1;
            while (freak.smsNumber <= freak.smsCount) {
                try {
                    freak.smsComposer.sendSMS();
                } catch (IOException ex) {
                    // A failed send shows errorAlert but the loop goes on with the remaining
                    // messages.
                    freak.failed = true;
                    freak.switchDisplayable(null, freak.getErrorAlert());
                }
                // After the last iteration the success alert shows, or errorAlert if any send
                // failed.
                if (freak.smsNumber == freak.smsCount) {
                    freak.switchDisplayable(null, freak.failed ? freak.getErrorAlert() : freak.getSuccessAlert());
                } else {
                    try {
                        Thread.sleep(freak.intervalMillis);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                freak.smsNumber++;
            }
        }
    }
  
    private void initialize() {
    }

    public void startMIDlet() {
        switchDisplayable(null, getSplashScreen());
    }

    public void resumeMIDlet() {
        // Do nothing.
    }

    /**
     * With a null alert the next screen is shown directly. Otherwise the alert is shown first and
     * the display moves to nextDisplayable once it is dismissed.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {

        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a 
     * particular displayable object.
     * @param command the command that was invoked
     * @param displayable the object for which a command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        // Confirm alert: "NO" returns to the form, "Yes" moves to startSplashScreen, where the
        // schedule is finally started.
        if (displayable == confirmAlert) {
            if (command == noCommand) {
                switchDisplayable(null, getForm());
            } else if (command == yesCommand) {

                switchDisplayable(null, getStartSplashScreen());

            }
        } else if (displayable == successAlert) {
            if (command == successOkCommand) {
                exitMIDlet();
            }
        } else if (displayable == pastTimeAlert) {
            if (command == pastTimeOkCommand) {
                switchDisplayable(null, getForm());
            }
        } else if (displayable == errorAlert) {
            if (command == errorOkCommand) {
                exitMIDlet();
            }
        } else if (displayable == form) {
            if (command == exitCommand) {
                exitMIDlet();
            } else if (command == formOkCommand) {
                // scheduled must be set before caltime(), which dereferences it.
                scheduled = dateField.getDate();
                caltime();
                // A time earlier than launched is rejected with pastTimeAlert and the user goes
                // back to the form.
                if (millisAhead < 0) {
                    switchDisplayable(null, getPastTimeAlert());
                } else {
                    try {
                        switchDisplayable(null, getSmsComposer());
                    } catch (NumberFormatException ex) {
                        // An empty number field: the form stays, to be filled in.
                        switchDisplayable(new Alert("SmsFreak", "Fill In Number Of Sms And Repeat After Every(min)...!", null, AlertType.ERROR), form);
                    }
                }
            }
        } else if (displayable == smsComposer) {

            // SEND_COMMAND is removed from the composer when it is built, so it does nothing here.
            if (command == SMSComposer.SEND_COMMAND) {
            } else if (command == composerOkCommand) {
                switchDisplayable(null, getConfirmAlert());
            }
        } else if (displayable == splashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                switchDisplayable(null, getForm());
            }
        } else if (displayable == startSplashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
            } else if (command == backCommand) {
                switchDisplayable(null, getForm());
            } else if (command == startOkCommand) {
                
                // A new thread is started on each OK. Pressing OK again would start a second
                // independent sending loop.
                switchDisplayable(null, getWaitSplashScreen());
                new sms(this).start();
                }
        } else if (displayable == waitSplashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
            }
        }
     
    }

    /**
     * Returns an initiliazed instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getSplashScreen() {
        // The 5000 ms timeout dismisses the splash, and DISMISS_COMMAND then leads to form in
        // commandAction.
        if (splashScreen == null) {
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setTitle("SmsFreak");
            splashScreen.setCommandListener(this);
            splashScreen.setImage(getSplashImage());
            splashScreen.setText("");
            splashScreen.setTimeout(5000);
        }
        return splashScreen;
    }

    /**
     * Returns an initiliazed instance of formOkCommand component.
     * @return the initialized component instance
     */
    public Command getFormOkCommand() {
        if (formOkCommand == null) {
            formOkCommand = new Command("Ok", Command.OK, 0);
        }
        return formOkCommand;
    }

    /**
     * Returns an initiliazed instance of form component.
     * @return the initialized component instance
     */
    public Form getForm() {
        if (form == null) {
            form = new Form("SmsFreak", new Item[] { getDateField(), getSmsCountField(), getSpacer(), getIntervalField(), getPhoneNumberField(), getMessageField() });
            form.addCommand(getFormOkCommand());
            form.addCommand(getExitCommand());
            form.setCommandListener(this);
        }
        return form;
    }

    /**
     * Returns an initiliazed instance of smsCountField component.
     * @return the initialized component instance
     */
    public TextField getSmsCountField() {
        if (smsCountField == null) {
            // Field for the message count smsCount, parsed in readForm().
            smsCountField = new TextField("Number Of Sms", "", 32, TextField.NUMERIC);
            smsCountField.setLayout(Item.LAYOUT_DEFAULT);
        }
        return smsCountField;
    }

    /**
     * Returns an initiliazed instance of dateField component.
     * @return the initialized component instance
     */
    public DateField getDateField() {
        if (dateField == null) {
            dateField = new DateField("Shedule Sms", DateField.DATE_TIME);
            // Defaults the schedule to the current time, which gives a millisAhead near zero.
            dateField.setDate(new Date(System.currentTimeMillis()));
        }
        return dateField;
    }

    /**
     * Returns an initiliazed instance of spacer component.
     * @return the initialized component instance
     */
    public Spacer getSpacer() {
        if (spacer == null) {
            spacer = new Spacer(16, 1);
        }
        return spacer;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.CANCEL, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of intervalField component.
     * @return the initialized component instance
     */
    public TextField getIntervalField() {
        if (intervalField == null) {
            // The interval in minutes, up to 6 digits, parsed twice in readForm().
            intervalField = new TextField("Repeat After Every(min)", "", 6, TextField.NUMERIC);
        }
        return intervalField;
    }

    /**
     * Returns an initiliazed instance of phoneNumberField component.
     * @return the initialized component instance
     */
    public TextField getPhoneNumberField() {
        if (phoneNumberField == null) {
            phoneNumberField = new TextField("Phone Number", null, 32, TextField.PHONENUMBER);
        }
        return phoneNumberField;
    }

    /**
     * Returns an initiliazed instance of messageField component.
     * @return the initialized component instance
     */
    public TextField getMessageField() {
        if (messageField == null) {
            // 160 characters is the length of one plain SMS.
            messageField = new TextField("Message", null, 160, TextField.ANY);
        }
        return messageField;
    }

    /**
     * Returns an initiliazed instance of smsComposer component.
     * @return the initialized component instance
     */
    public SMSComposer getSmsComposer() {
        if (smsComposer == null) {
            smsComposer = new SMSComposer(getDisplay());
            smsComposer.setTitle("SmsFreak");
            smsComposer.addCommand(SMSComposer.SEND_COMMAND);
            smsComposer.addCommand(getComposerOkCommand());
            smsComposer.setCommandListener(this);
            smsComposer.setBGColor(0xffcccccc);
            smsComposer.setFGColor(0xffcccccc);
            smsComposer.setPhoneNumber(phoneNumber);
            smsComposer.setMessage(message);
            smsComposer.setPhoneNumberLabel("Recipient");
            smsComposer.setMessageLabel("Message ");
            // Removing SEND_COMMAND leaves sending to the scheduled thread alone.
            smsComposer.removeCommand(SMSComposer.SEND_COMMAND);
        }
        // readForm() must run before these setters, so the composer gets the recipient and text
        // currently in the form, each time the form's Ok is pressed.
        readForm();
        smsComposer.setMessage(message);
        smsComposer.setPhoneNumber(phoneNumber);
        return smsComposer;
    }

    /**
     * Returns an initiliazed instance of noCommand component.
     * @return the initialized component instance
     */
    public Command getNoCommand() {
        if (noCommand == null) {
            noCommand = new Command("NO", Command.CANCEL, 0);
        }
        return noCommand;
    }

    /**
     * Returns an initiliazed instance of confirmAlert component.
     * @return the initialized component instance
     */
    public Alert getConfirmAlert() {
        if (confirmAlert == null) {
            confirmAlert = new Alert("Confirm Shedule", confirmText, null, AlertType.INFO);
            confirmAlert.addCommand(getNoCommand());
            confirmAlert.addCommand(getYesCommand());
            confirmAlert.setCommandListener(this);
            confirmAlert.setTimeout(Alert.FOREVER);
        }
        // confirmText is set again by each caltime(), so a new schedule shows its own time.
        confirmAlert.setString(confirmText);
        return confirmAlert;
    }

    /**
     * Returns an initiliazed instance of composerOkCommand component.
     * @return the initialized component instance
     */
    public Command getComposerOkCommand() {
        if (composerOkCommand == null) {
            composerOkCommand = new Command("Ok", Command.OK, 0);
        }
        return composerOkCommand;
    }

    /**
     * Returns an initiliazed instance of successAlert component.
     * @return the initialized component instance
     */
    public Alert getSuccessAlert() {
        if (successAlert == null) {
            successAlert = new Alert("SmsFreak", "Sms Dilevered Successfully...!\n Thanks For Using SmsFreak.", null, AlertType.CONFIRMATION);
            successAlert.addCommand(getSuccessOkCommand());
            successAlert.setCommandListener(this);
            successAlert.setTimeout(Alert.FOREVER);
        }
        return successAlert;
    }

    /**
     * Returns an initiliazed instance of startSplashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getStartSplashScreen() {
        if (startSplashScreen == null) {
            startSplashScreen = new SplashScreen(getDisplay());
            startSplashScreen.setTitle("SmsFreak");
            startSplashScreen.addCommand(getStartOkCommand());
            startSplashScreen.addCommand(getBackCommand());
            startSplashScreen.setCommandListener(this);
            startSplashScreen.setImage(getStartSplashImage());
            startSplashScreen.setTimeout(5000);
        }
        return startSplashScreen;
    }

    /**
     * Returns an initiliazed instance of startOkCommand component.
     * @return the initialized component instance
     */
    public Command getStartOkCommand() {
        if (startOkCommand == null) {
            startOkCommand = new Command("OK", Command.OK, 0);
        }
        return startOkCommand;
    }

    /**
     * Returns an initiliazed instance of successOkCommand component.
     * @return the initialized component instance
     */
    public Command getSuccessOkCommand() {
        if (successOkCommand == null) {
            successOkCommand = new Command("Ok", Command.OK, 0);
        }
        return successOkCommand;
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.CANCEL, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of waitSplashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getWaitSplashScreen() {
        if (waitSplashScreen == null) {
            waitSplashScreen = new SplashScreen(getDisplay());
            waitSplashScreen.setTitle("SmsFreak");
            waitSplashScreen.setCommandListener(this);
            // Full screen with a 1000 ms timeout. Its dismissal leaves the display unchanged while
            // the thread waits.
            waitSplashScreen.setFullScreenMode(true);
            waitSplashScreen.setImage(getWaitSplashImage());
            waitSplashScreen.setText("");
            waitSplashScreen.setTimeout(1000);
        }
        return waitSplashScreen;
    }

    /**
     * Returns an initiliazed instance of pastTimeOkCommand component.
     * @return the initialized component instance
     */
    public Command getPastTimeOkCommand() {
        if (pastTimeOkCommand == null) {
            pastTimeOkCommand = new Command("Ok", Command.OK, 0);
        }
        return pastTimeOkCommand;
    }

    /**
     * Returns an initiliazed instance of pastTimeAlert component.
     * @return the initialized component instance
     */
    public Alert getPastTimeAlert() {
        if (pastTimeAlert == null) {
            pastTimeAlert = new Alert("SmsFreak", "You Cant Shedule Your Task To Previous Time...!", null, AlertType.ERROR);
            pastTimeAlert.addCommand(getPastTimeOkCommand());
            pastTimeAlert.setCommandListener(this);
            pastTimeAlert.setTimeout(Alert.FOREVER);
        }
        return pastTimeAlert;
    }

    /**
     * Returns a resource image component, loads the image on the first call.
     * @return the initialized image resource
     */
    public Image getSplashImage() {
        if (splashImage == null) {
            try {
                // If the resource cannot be loaded, null is returned, and loading is tried again
                // on the next call because splashImage stays null.
                splashImage = Image.createImage("/s.jpg");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return splashImage;
    }

    /**
     * Returns a resource image component, loads the image on the first call.
     * @return the initialized image resource
     */
    public Image getStartSplashImage() {
        if (startSplashImage == null) {
            try {
                startSplashImage = Image.createImage("/s1.jpg");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return startSplashImage;
    }

    /**
     * Returns a resource image component, loads the image on the first call.
     * @return the initialized image resource
     */
    public Image getWaitSplashImage() {
        if (waitSplashImage == null) {
            try {
                waitSplashImage = Image.createImage("/s3.jpg");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return waitSplashImage;
    }

    /**
     * Returns an initiliazed instance of yesCommand component.
     * @return the initialized component instance
     */
    public Command getYesCommand() {
        if (yesCommand == null) {
            // The second argument is the long label that some devices show; with null they show "Yes".
            yesCommand = new Command("Yes", null, Command.OK, 0);
        }
        return yesCommand;
    }

    /**
     * Returns an initiliazed instance of errorAlert component.
     * @return the initialized component instance
     */
    public Alert getErrorAlert() {
        if (errorAlert == null) {
            errorAlert = new Alert("SmsFreak", "\"Error Sending In SMS...!\"", null, AlertType.ERROR);
            errorAlert.addCommand(getErrorOkCommand());
            errorAlert.setCommandListener(this);
            errorAlert.setTimeout(Alert.FOREVER);
        }
        return errorAlert;
    }

    /**
     * Returns an initiliazed instance of errorOkCommand component.
     * @return the initialized component instance
     */
    public Command getErrorOkCommand() {
        if (errorOkCommand == null) {
            errorOkCommand = new Command("Ok", Command.OK, 0);
        }
        return errorOkCommand;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // destroyApp is called directly because after notifyDestroyed the platform does not call
        // it. notifyDestroyed must come last.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // Only the first start builds the UI. After pauseApp, a restart keeps the current screen.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }
}
