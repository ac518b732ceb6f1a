/** 
 * Receives the result of a location request.
 *
 */
public interface LocationCallback {
	void accept(Location l);
	void onComplete();
}
