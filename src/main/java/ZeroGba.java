import java.util.EventListener;

/** ZeroGba extends the EventListener interface.
*/

public interface ZeroGba extends EventListener
{

  //Returns whether the request to quit is approved.

  public boolean quitApprovalRequested();

  }
