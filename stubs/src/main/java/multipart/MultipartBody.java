// Stand-in for the outside multipart-body class (no served package): AndroidAsync's
// MultipartFormDataBody under the name the app uses (addStringPart comes from it).
package multipart;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

public class MultipartBody extends MultipartFormDataBody {
}
