// Stand-in for the ERP platform: the current user, per thread; the system user until one is set.
package com.zaldator;

import com.zaldator.core.share.server.CawGlobal;

public class CawContext {
    private static final ThreadLocal<UserDto> user = ThreadLocal.withInitial(CawGlobal::getSysUser);

    public static UserDto getUser() {
        return user.get();
    }

    public static void setUser(UserDto userDto) {
        user.set(userDto);
    }
}
