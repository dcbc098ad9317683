/*
 * Runs one HTTP request to a web service on a background thread and always hands back a String:
 * the service's JSON object or array, a bare value that passes Utils.isAStringAValidDate, or a
 * one-field JSON "message" object describing what failed. The caller's params are read by position
 * as URL, body, method code, then any number of header name/value pairs. doInBackground validates
 * them, builds an HttpPost or HttpGet, sets the body, executes it and classifies the reply,
 * reporting fixed progress steps to the controller. The AsyncTask callbacks pass start, result and
 * cancel events to the listener.
 */
package evdedor.com.model.connection;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.controller.IController;
import evdedor.com.model.Utils;

/**
 * Clase para realizar llamados a servicios web
 *
 */
public class Proxy extends AsyncTask<String, Integer, String>{

	/**
	 * Listener de eventos para la AsyncTask
	 *
	 */
	public interface AsyncTaskListener{
		/**
		 * onInit comes from onPreExecute and onCancel from onCancelled; onFinish is only called
		 * when doInBackground returned a non-null String.
		 */
		public void onInit();
		public void onProgressUpdate(Integer progress);
		public void onFinish(String result);
		public void onCancel();
	}
	
	/**
	 * Constantes para los parametros del llamado al proxy
	 * indexada por: <br>
	 * INDEX 0 : Url <br>
	 * INDEX 1 : Cuerpo del mensaje<br>
	 * INDEX 2 : Metodo HTTP <br>
	 * INDEX 3 : Parametros de la cabecera
	 *
	 */
	private interface IConstants{
		
		/**
		 * Headers begin at HEADER_ADDS and come in pairs, so a valid params array has an odd
		 * length: 3 + 2 × pairs. areValidProxyParams rejects empty and even-length arrays.
		 */
		public int URL_INDEX=0;
		public int BODY_INDEX=1;
		public int HTTP_METHOD=2;
		public int HEADER_ADDS=3;

		/**
		 * Apache HttpClient reads these timeouts in milliseconds, so 300000 is five minutes for
		 * both connecting and reading.
		 */
		public int TIMEOUT=300000;
		
		public String ACCEPT="Accept";
		public String CONTENT_TYPE="Content-type";
		public String JSON_APP="application/json";
		
		/**
		 * Each error text is a JSON object with a single "message" key; it is parsed and
		 * serialized again, so callers always get an object of the same shape.
		 */
		public String HTTP_BUILDING_EXCEPTION="{ \"message\": \"No se pudó construir la solicitud al servicio. Contacte al administrador del sistema\" }";
		public String TIMEOUT_RESPONSE="{ \"message\": \"El servicio tarda en responder, intente más tarde\" }";
		public String MALFORMED_JSON_RESPONSE="{\"message\": \"Respuesta del servidor inesperada, no se puede continuar\"}";
		public String UNABLE_TO_CONNECT_JSON_RESPONSE="{ \"message\": \"No se pudo conectar con el servicio, intente más tarde\" }";
		public String SERVER_TIMEOUT_RESPONSE="{ \"message\": \"Problemas con el servidor. Contacte al administrador del sistema\" }";
		public String MALFORMED_OUT_JSON="{\"message\": \"No se pudo enviar la solicitud, contacte al administrador\"}";
		
		public String UNCODED_EXCEPTION="{ \"message\": \"Codificación no soportada. Contacte al administrador del sistema\" }";
		public String URI_SYNTAX_EXCEPTION="{ \"message\": \"Parametros inválidos. Intente nuevamente\" }";
		public String HTTP_BUILD_EXCEPTION="{ \"message\": \"Parametros de conexión inválidos. Contacte al administrador del sistema\" }";
	}
	
	public interface IProxyConstants{
		
		/**
		 * Compared as Strings against params[HTTP_METHOD]; "1" also sends a POST, but with a
		 * form-encoded body.
		 */
		public String HTTP_METHOD_POST="2";
		public String HTTP_METHOD_POST_ENCRYPTED="1";
		public String HTTP_METHOD_GET="0";
		
	}
	
	private AsyncTaskListener asyncTaskListener;
	private IController controller;
	/**
	 * Passed with every controller.updateProgress call so the progress shown keeps the caller's
	 * title.
	 */
	private String progressTitle;
	
	/**
	 * Constructor de la clase
	 * @param listener
	 */
	public Proxy(AsyncTaskListener listener,IController controller,String progressTitle){
		
		this.asyncTaskListener=listener;
		this.controller=controller;
		this.progressTitle=progressTitle;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		//Elementos para realizar la conexion al servicio web
		HttpPost httpPost=null;
		HttpGet httpGet=null;
		JSONObject jsonObjectResponse=null;
		JSONArray jsonArrayResponse=null;
		HttpResponse httpResponse=null;
		
		// Holds the response body with its double quotes removed, used when the body is neither a
		// JSON object nor an array.
		String anotherPossibleDate = null;
		
		//Parametros de la conexion
		HttpParams httpParameters=new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, IConstants.TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, IConstants.TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
		//Validar parametros de entrada
		if(!ConnectionUtils.areValidProxyParams(params)){
			
			try{
				// Invalid params return at once, before the controller receives any progress.
				jsonObjectResponse=new JSONObject(IConstants.HTTP_BUILD_EXCEPTION);
				return jsonObjectResponse.toString();
			}catch(JSONException ex){
				return null;
			}
			
		}else if(params[IConstants.HTTP_METHOD].equals(IProxyConstants.HTTP_METHOD_POST) || params[IConstants.HTTP_METHOD].equals(IProxyConstants.HTTP_METHOD_POST_ENCRYPTED)){
			
			//Crear el http post con la url correspondiente
			httpPost=new HttpPost(params[IConstants.URL_INDEX]);
			
		}else if(params[IConstants.HTTP_METHOD].equals(IProxyConstants.HTTP_METHOD_GET)){
			
			//Crear el http get; la url se asigna junto con el cuerpo
			httpGet=new HttpGet();
			
		}else{
			
			try{
				
				jsonObjectResponse=new JSONObject(IConstants.HTTP_BUILDING_EXCEPTION);
				return jsonObjectResponse.toString();
				
			}catch(JSONException ex){
				
			}
		}
		
		controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_10,progressTitle);
		
		if(httpPost != null){
			//Parametros de la cabecera
			httpPost.setHeader(IConstants.ACCEPT, IConstants.JSON_APP);
			httpPost.setHeader(IConstants.CONTENT_TYPE, IConstants.JSON_APP);
		}else if(httpGet != null){
			//Parametros de la cabecera
			httpGet.setHeader(IConstants.ACCEPT, IConstants.JSON_APP);
			httpGet.setHeader(IConstants.CONTENT_TYPE, IConstants.JSON_APP);
		}
		
		//Se añaden todas las cabeceras necesarias
		if(params.length > IConstants.HEADER_ADDS){
			
			// The loop takes pairs from index 3. With 5 params it runs only for i=3, setting
			// header params[3] to value params[4]; i then becomes 5 and the loop stops.
			for(int i=IConstants.HEADER_ADDS;i < params.length;i+=2){
				
				if(httpPost != null){
					httpPost.setHeader(params[i],params[i+1]);
				}else if(httpGet != null){
					httpGet.setHeader(params[i],params[i+1]);
				}

			}

		}
		
		controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_20,progressTitle);
		
		try {
			
			if(httpPost != null){
				
				// A plain POST sends the body text as a UTF-8 string. The "1" case parses the body
				// as a JSON object and sends each key with String.valueOf of its value as form
				// fields; a body that is not a JSON object lands in the JSONException catch.
				if(params[IConstants.HTTP_METHOD].equals(IProxyConstants.HTTP_METHOD_POST)){
					httpPost.setEntity(new StringEntity(params[IConstants.BODY_INDEX],"UTF-8"));
				}else{
					//Cuerpo del mensaje
					httpPost.setEntity(new UrlEncodedFormEntity(ConnectionUtils.parseNameValuePairsFromJson(new JSONObject(params[IConstants.BODY_INDEX]))));
				}
				
			}else if(httpGet != null){
				
				//Cuerpo del mensaje
				httpGet.setURI(new URI(params[IConstants.URL_INDEX].concat("/").concat(params[IConstants.BODY_INDEX])));
			}
			
			
		} catch (UnsupportedEncodingException e) {
			try {
				jsonObjectResponse=new JSONObject(IConstants.UNCODED_EXCEPTION);
				return jsonObjectResponse.toString();
			}catch(JSONException ex){
				
			}
		} catch (URISyntaxException e) {
			try{
				jsonObjectResponse=new JSONObject(IConstants.URI_SYNTAX_EXCEPTION);
				return jsonObjectResponse.toString();
			}catch(JSONException ex){
				
			}
		} catch (JSONException e) {
			try{
				jsonObjectResponse=new JSONObject(IConstants.MALFORMED_OUT_JSON);
				return jsonObjectResponse.toString();
			}catch(JSONException ex){
				
			}
		}
		
		controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_30,progressTitle);
		
		try {
			//Enviar el mensaje y esperar respuesta
			
			if(httpPost != null){
				
				// Only one of httpPost and httpGet is non-null at this point, so exactly one
				// execute call runs.
				httpResponse=client.execute(httpPost);
				
			}else if(httpGet != null){
				
				httpResponse=client.execute(httpGet);
				
			}
			
			controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_40,progressTitle);
			
			//Sin respuesta se trata como servicio inalcanzable
			if(httpResponse == null){
				// Treating a missing response as UnknownHostException routes it to the same
				// "unable to connect" message as a failed host lookup.
				throw new UnknownHostException();
			}
			
			//Se procesa la respuesta
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_GATEWAY_TIMEOUT){
				
				// Only a 504 status is turned into an error here; any other status, including
				// other 4xx and 5xx codes, has its body parsed like a successful reply.
				throw new HttpException();
			}
			
			controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_60,progressTitle);
			
			// EntityUtils.toString can throw ParseException, an unchecked exception caught further
			// down and reported as an unexpected reply.
			String responseBody=EntityUtils.toString(httpResponse.getEntity());
			
			// Parsing order is object, then array, then a quoted bare value; when all three fail
			// the result becomes the malformed-reply message.
			try{
				//Si la respuesta es un objeto JSON
				jsonObjectResponse=new JSONObject(responseBody);
				
			}catch(JSONException ex1){
				
				try{
					//Si la respuesta es un array de objetos JSON
					jsonArrayResponse=new JSONArray(responseBody);
				}catch(JSONException ex2){
					
					// A body such as "\"abc\"" becomes abc and is returned as raw text, not JSON,
					// if Utils.isAStringAValidDate accepts it.
					anotherPossibleDate=responseBody.replaceAll("\"", "");
					
					if(Utils.isAStringAValidDate(anotherPossibleDate)){
						
						return anotherPossibleDate;
						
					}
					
					try{
						jsonObjectResponse=new JSONObject(IConstants.MALFORMED_JSON_RESPONSE);
					}catch(JSONException ex3){
						
					}
				}
			}
		}catch (UnknownHostException e) {
			
			// UnknownHostException, ConnectTimeoutException and SocketTimeoutException are all
			// IOExceptions, so they must be caught before the general IOException handler or they
			// would get its message.
			try{
				jsonObjectResponse=new JSONObject(IConstants.UNABLE_TO_CONNECT_JSON_RESPONSE);
			}catch(JSONException ex){
			}
			
		} catch (ConnectTimeoutException e) {
			
			try{
				jsonObjectResponse=new JSONObject(IConstants.TIMEOUT_RESPONSE);
			}catch(JSONException ex){
				
			}

		} catch (SocketTimeoutException e) {
			
			try{
				jsonObjectResponse=new JSONObject(IConstants.TIMEOUT_RESPONSE);
			}catch(JSONException ex){
				
			}


		} catch (IOException e) {
			
			try{
				jsonObjectResponse=new JSONObject(IConstants.MALFORMED_JSON_RESPONSE);
			}catch(JSONException ex){
				
			}

		} catch(HttpException e){
			try{
				jsonObjectResponse=new JSONObject(IConstants.SERVER_TIMEOUT_RESPONSE);
			}catch(JSONException ex){
				
			}

		}catch (ParseException e) {
			
			try{
				jsonObjectResponse=new JSONObject(IConstants.MALFORMED_JSON_RESPONSE);
			}catch(JSONException ex){
				
			}

		}
		
		// Error and success paths all converge here; the object takes precedence over the array,
		// though only one of them is set.
		controller.updateProgress(IController.IControllerConstants.PROGRESS_PERCENT_80,progressTitle);

		//Se retorna el json de salida
		if(jsonObjectResponse != null){
			return jsonObjectResponse.toString();
		}else if(jsonArrayResponse != null){
			return jsonArrayResponse.toString();
		}
		
		// Reached when neither an object nor an array was set, for instance when building an error
		// message failed; onPostExecute then skips onFinish.
		return null;
	}
	
	
	@Override
	protected void onPreExecute() {
		asyncTaskListener.onInit();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		
		// Only the first value is forwarded to the listener.
		asyncTaskListener.onProgressUpdate(values[0]);
		
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		// A null result produces no callback at all, so the listener is never notified in that
		// case.
		if(result !=null){
			
			asyncTaskListener.onFinish(result);
		}
	}
	
	@Override
	protected void onCancelled() {
		// Called by AsyncTask in place of onPostExecute when the task is cancelled.
		asyncTaskListener.onCancel();
	}

}
