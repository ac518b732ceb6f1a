/** 
 * Receives the result of a location request.
 *
 */
public interface LocationCallback {
	void onComplete(Location l);
	void onComplete();
}
