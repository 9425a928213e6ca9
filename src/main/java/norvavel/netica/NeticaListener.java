package norvavel.netica;

/**
 * Receives the events (such as deletions) of the Nets and Nodes that it
 * listens to.
 */
public interface NeticaListener
{
   public void eventOccurred(NeticaEvent event);
} // interface NeticaListener
