/*
 * Stand-in for the app's FTP server (ftp.host.example), which can't be had: Apache FtpServer with
 * the code's user and password, a home folder holding ftpdata/upload, listening on 127.0.0.1 with
 * passive ports there too.
 * Run: java stubs.FtpLauncher <home folder> [port]
 */
package stubs;

import java.io.File;
import java.util.Collections;

import net.ixreria.darlmobile.DarlConfig;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpLauncher {

    public static void main(String[] args) throws FtpException {
        start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 21);
    }

    public static FtpServer start(String home, int port) throws FtpException {
        new File(home, DarlConfig.DARL_FTP_WORKDIR).mkdirs();
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        data.setPassivePorts("30000-30100");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        BaseUser user = new BaseUser();
        user.setName(DarlConfig.DARL_FTP_USER);
        user.setPassword(DarlConfig.DARL_FTP_PASS);
        user.setHomeDirectory(new File(home).getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
