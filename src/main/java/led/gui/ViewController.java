package led.gui;

/** A controller a script may give a ScanManager as OnViewController. */
public interface ViewController {
}
