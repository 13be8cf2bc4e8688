/*
 * Stand-in for the host platform's places to show a form.
 */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
