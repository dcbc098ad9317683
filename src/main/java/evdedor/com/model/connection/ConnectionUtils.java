package evdedor.com.model.connection;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import evdedor.com.model.GlobalObjects;

public class ConnectionUtils {

	/**
	 * Indica si el dispositivo tiene conexion a internet; actualmente siempre retorna true
	 * @param context Contexto para el acceso a servicios de sistema
	 */
	public static boolean hasInternetConnection(Context context) {
		
		return true;
	}
	
	/**
	 * Determina si los parámetros para la llamada al proxy son adecuados
	 * @param params Un arreglo con los parametros para la llamada al proxy
	 */
	public static boolean areValidProxyParams(String... params){
		
		// Accepts only an odd count: URL, body and HTTP method, followed by header name/value
		// pairs. For example, 5 entries carry one extra header, while 4 would leave a header name
		// without its value.
		boolean validParams=true;
		
		if(params == null || params.length == 0 || params.length%2 == 0){
			validParams=false;
		}
		
		return validParams;
	}
	
	/**
	 * Determina si la respuesta para una solicitud de autenticacion con OAuth contiene los elementos necesarios
	 * */
	public static boolean isTokenResponseValid(JSONObject result){
		return (result.has("access_token") && result.has("token_type") && result.has("expires_in"));
	}
	
	public static String getAuthorizationHeader(){
		return GlobalObjects.getToken().getType().concat(" ").concat(GlobalObjects.getToken().getAcces());
	}
	
	public static List<NameValuePair> parseNameValuePairsFromJson(JSONObject json) throws JSONException{
		
		List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(); 
		
		JSONArray inputNames=json.names();
		String currentName;
		
		// names() gives null for an object with no fields, which yields an empty list. Each value
		// becomes text through String.valueOf, so a nested object or array is sent as its JSON
		// text.
		if(inputNames != null){
			
			for(int i=0;i<inputNames.length();i++){
				currentName=inputNames.getString(i);
				nameValuePairs.add(new BasicNameValuePair(currentName, String.valueOf(json.get(currentName)))); 
			}
		}
		
		return nameValuePairs;
	}
	
	/**
	 * Construye la url del servicio
	 * */
	public static String buildUrl(String server,String uri,String port,String dir){
		
		String urlBuilded=server.concat(port).concat(dir).concat(uri);
		urlBuilded = urlBuilded.replace(" ", "%20").replace("@", "%40").replace("#", "%23");
		
		return urlBuilded;
	}
}
