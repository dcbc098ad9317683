/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package evdedor.com.controller.exceptions;

public class UnableConnectToServiceException extends Exception{
	
	private static final long serialVersionUID = 8913426366241634654L;
	
	public UnableConnectToServiceException(String message){
		
		super(message);
	}
}
