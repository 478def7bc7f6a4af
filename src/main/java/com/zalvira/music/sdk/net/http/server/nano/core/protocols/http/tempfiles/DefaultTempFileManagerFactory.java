/*
 * Returns a new DefaultTempFileManager on every create call, so managers never share tracked
 * files.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.tempfiles;

import com.zalvira.music.sdk.net.http.server.nano.core.util.IFactory;

public class DefaultTempFileManagerFactory implements IFactory<ITempFileManager> {

    @Override
    public ITempFileManager create() {
        return new DefaultTempFileManager();
    }

}
