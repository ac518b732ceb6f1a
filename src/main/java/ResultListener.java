/**
 * Callback that receives a finished ServerRequest; NearbyAlertsPage implements it in onResult.
 */
public abstract interface ResultListener
{
  public abstract void onResult(ServerRequest request);
}
