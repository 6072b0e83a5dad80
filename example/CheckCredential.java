import com.belnonex.login.authentication.Credential;
import com.belnonex.login.authentication.LoginAuthentication;

/**
 * Checks the username and password given as arguments against the configured portal and prints
 * true or false.
 */
public class CheckCredential {

	/**
	 * Fewer than two arguments throws ArrayIndexOutOfBoundsException before any request is made.
	 */
	public static void main(String[] args) {
		System.out.println(new LoginAuthentication().isValidCredential(new Credential(args[0], args[1])));
	}

}
