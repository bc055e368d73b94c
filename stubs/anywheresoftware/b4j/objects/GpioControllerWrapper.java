// Stand-in for the absent runtime library: GPIO of a Raspberry Pi; a device stand-in that logs pin states.
package anywheresoftware.b4j.objects;

public class GpioControllerWrapper {
    public void Initialize() {
        System.out.println("GPIO: controller initialized");
    }

    public static class GpioPinDigitalOutputWrapper {
        private int pin = -1;

        public void Initialize(int pin, boolean state) {
            this.pin = pin;
            System.out.println("GPIO: pin " + pin + " output, state " + state);
        }

        public void setState(boolean state) {
            System.out.println("GPIO: pin " + pin + " state " + state);
        }
    }
}
