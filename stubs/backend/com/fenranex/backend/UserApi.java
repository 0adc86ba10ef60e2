/* Backend stand-in: the calls of one part of the app (see Backend). */
package com.fenranex.backend;

public class UserApi {

    static void register() {
    }
}
