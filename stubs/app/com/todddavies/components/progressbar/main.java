/*
 * Stand-in for the demo Activity "main" of the com.todddavies.components.progressbar library, which
 * no registry here serves. The app only names it as a field type.
 */
package com.todddavies.components.progressbar;

import android.app.Activity;

public class main extends Activity {
}
