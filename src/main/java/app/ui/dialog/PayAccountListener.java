/*
 * Receives the account entries a user confirmed in the pay account dialog.
 */
package app.ui.dialog;

import app.emoji.bean.NameCount;

import java.util.ArrayList;

public interface PayAccountListener {

    void onAccountsConfirmed(ArrayList<NameCount> accounts);

}
