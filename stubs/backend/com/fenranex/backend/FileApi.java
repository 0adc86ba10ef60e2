/* Backend stand-in: what is asked for by path rather than by m= and a=: images, APKs and plain pages. */
package com.fenranex.backend;

public class FileApi {

    static Object answer(Backend.Call call) throws Exception {
        return null;
    }
}
