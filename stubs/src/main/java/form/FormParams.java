// Stand-in for the outside form-params class (no served package): a url-encoded request body that
// hands its fields on to AndroidAsync's UrlEncodedFormBody.
package form;

import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

public class FormParams extends UrlEncodedFormBody {
    public FormParams() {
        super(new Multimap());
    }

    public void put(String name, String value) {
        get().add(name, value);
    }
}
