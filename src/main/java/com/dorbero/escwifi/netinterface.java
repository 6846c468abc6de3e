/*
 * Finds devices on the local network over UDP: a worker thread sends a one-byte probe to
 * Config.searchHost on port 8888 and collects JSON replies until the socket times out. Each reply
 * is parsed with Gson into a DeviceBean. Devices with response 0 and a MAC not yet known are
 * appended, from that worker thread, to the shared Config.devs list. After two rounds the socket
 * is closed and message 1000 goes to the handler given to SearchDev, marking the end of the
 * search.
 */
package com.dorbero.escwifi;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class netinterface {
    DatagramSocket udpSocket = null;
    SearchDevThread searchDevThread;

    public netinterface(Context context, Handler shand) {
    }

    /**
     * Each call starts a new thread, and the caller learns that the search is over only through
     * message 1000.
     */
    public void SearchDev(Handler shand) {
        searchDevThread = new SearchDevThread(shand);
        searchDevThread.start();
    }

    private class SearchDevThread extends Thread {

        private Handler shand;

        public SearchDevThread(Handler shand) {
            this.shand = shand;
        }

        @Override
        public void run() {
            DatagramPacket dp = null;
            byte data[] = new byte[1024];
            try {
                udpSocket = new DatagramSocket();
                InetAddress loaddress = InetAddress.getByName(Config.searchHost);
                byte[] buff = new byte[1];
                dp = new DatagramPacket(buff, buff.length, loaddress, 8888);
                dp.setAddress(loaddress);
                // 设置超时为5秒
                udpSocket.setSoTimeout(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int i = 0;
            // The inner loop ends only by an exception, normally the 5-second receive timeout.
            // Each one counts as a round and the probe is sent again, so a quiet network ends the
            // search after about ten seconds.
            while (i < 2) {
                try {
                    udpSocket.send(dp);
                    do {
                        DatagramPacket recePack = new DatagramPacket(data, data.length);
                        udpSocket.receive(recePack);
                        System.out.println(recePack.getAddress().getHostAddress());
                        // a malformed or foreign reply is skipped, and the search goes on listening
                        try {
                            // The bytes are decoded with the platform default charset.
                            String str = new String(recePack.getData(), recePack.getOffset(), recePack.getLength());
                            // A reply not starting with '{' loses its first byte, so a one-byte
                            // prefix before the JSON is accepted; an empty reply makes charAt
                            // throw and is skipped by the catch.
                            if (str.charAt(0) != '{') {
                                str = new String(recePack.getData(), recePack.getOffset() + 1, recePack.getLength() - 1);
                            }
                            AddDevice(recePack.getAddress().getHostAddress(), str);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (true);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.printf("error time out\n");
                    i++;
                }
            }
            udpSocket.close();
            shand.sendEmptyMessage(1000);
        }

        /**
         * MACs are compared with equals, so a device that answers both probes, or is already
         * listed, is added only once.
         */
        public boolean isExist(String mac) {
            for (int i = 0; i < Config.devs.size(); i++) {
                if (Config.devs.get(i).m_mac.equals(mac)) {
                    return true;
                }
            }
            return false;
        }

        private void AddDevice(String ip, String str) {
            DeviceBean devicebean;
            Config.device dev = new Config.device();
            System.out.printf("adddev:%s\n", ip);
            Gson gg = new Gson();
            devicebean = gg.fromJson(str, DeviceBean.class);
            int iResult = devicebean.getResponse();
            // Any response code other than 0 drops the reply without adding a device.
            switch (iResult) {
                default:
                    return;
                case 0:
                    DeviceBean.DataBean dd = devicebean.getData();
                    dev.m_id = dd.getId();
                    dev.m_ip = ip;
                    dev.m_name = dd.getName();
                    dev.m_password = dd.getPassword();
                    dev.m_mac = dd.getMac();
                    dev.m_ver = dd.getVer();
                    dev.mode = dd.getMode();
                    if (!isExist(dev.m_mac)) {
                        Config.devs.add(dev);
                    }
                    return;
            }
        }
    }
}
