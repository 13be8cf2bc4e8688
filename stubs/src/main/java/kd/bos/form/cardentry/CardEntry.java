/*
 * Stand-in for the host platform's card entry control: selecting a card makes its row current.
 */
package kd.bos.form.cardentry;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class CardEntry extends Control {

    public CardEntry(String key, IFormView view) {
        super(key, view);
    }

    public void selectCard(int row) {
        getView().getModel().setEntryCurrentRowIndex(getKey(), row);
    }
}
