/* Stand-in for the drone (a device): a plain Java program on 127.0.0.1 that answers the app's
   TCP frames and the video SDK's UDP requests from its own state. TODO(skeleton) */
package standin;

public class DroneStandIn {

    public DroneStandIn(int tcpPort, int udpPort) {
    }

    public void start() {
    }

    public void stop() {
    }

    public static void main(String[] args) throws Exception {
        DroneStandIn drone = new DroneStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        drone.start();
    }
}
