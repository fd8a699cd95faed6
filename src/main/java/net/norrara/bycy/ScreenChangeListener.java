/*
 * Receives the new screen index when ScrollImageMenu scrolls to a different screen.
 */
package net.norrara.bycy;

public interface ScreenChangeListener {   
    public void onScreenChanged(int currentScreen); 
}
