package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A form with one text field, for entering a text outside the game canvas. OK hands the text to
 * the menu's onTextEntered, Cancel calls its onTextCancelled.
 */
public final class TextBox extends Form implements CommandListener
{
    private MenuScreen owner;
    private TextField field;
    private Command ok;
    private Command cancel;

    /**
     * constraints are TextField's (3 = PHONENUMBER); cancellable adds the Cancel command.
     */
    public TextBox(MenuScreen owner, String title, String prompt, String text, int maxSize, int constraints, String okLabel, String cancelLabel, boolean cancellable)
    {
        super(title);
        this.owner = owner;
        this.field = new TextField(prompt, text, maxSize, constraints);
        append(field);
        ok = new Command(okLabel, Command.OK, 1);
        addCommand(ok);
        if (cancellable)
        {
            cancel = new Command(cancelLabel, Command.CANCEL, 2);
            addCommand(cancel);
        }
        // The form handles its own commands; the menu hears only through onTextEntered and
        // onTextCancelled.
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        // Commands are told apart by identity. Without cancellable, cancel stays null and no
        // command is null, so Cancel is never reported.
        if (c == ok)
            owner.onTextEntered(field.getString());
        else if (c == cancel)
            owner.onTextCancelled();
    }
}
