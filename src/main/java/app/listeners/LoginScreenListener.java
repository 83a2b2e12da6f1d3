/*
 * Keeps a reference to the login screen as an SMS callback. The class defines no methods of its
 * own.
 */
package app.listeners;

import app.support.SmsReceiver;

import com.belrilor.goautoose.activities.Login_Screen;

public class LoginScreenListener implements SmsReceiver.SmsCallback
{
    public final Login_Screen screen;

    public LoginScreenListener(Login_Screen screen) { this.screen = screen; }

}
