/*
 * Lists the six player states, from idl through playing and pause to faild or complete.
 */
package MyClasses;

public enum PlayerState {
    idl, preparing, playing, pause, faild, complete
}
