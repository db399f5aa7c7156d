/*
 * Captures one fingerprint through a native biometric library bound with JNA and keeps the result
 * as a text-encoded template. capture() initialises the module, opens the auto-detected device,
 * captures with a window option carrying a Java callback, converts the FIR handle to text, then
 * frees the handle, closes the device and terminates the module. Nested finally blocks undo those
 * steps in reverse order, so the release for each step already begun runs even when a later step
 * throws. NBioBSP holds the status codes, option constants, structure and callback mappings, and
 * the native signatures.
 */
package wfr.util.biometry.fingerprint.nitgen;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

import unnamed.a;

import wfr.util.biometry.Driver;

public class Hamster extends Driver {

    /**
     * Text-encoded template from the latest successful capture; a capture that throws before the
     * conversion leaves the previous value in place.
     */
    private String lastFIRText = "";
    /**
     * Written from the capture callback with the image buffer of each call, so after a capture it
     * holds the buffer of the last callback delivered.
     */
    private String lastFIRImage = "";

    @Override
    public String getLastFIRText() {
        return lastFIRText;
    }

    @Override
    public String getLastFIRImage() {
        return "";
    }

    /**
     * Mode 1 selects the enroll purpose and every other mode the audit purpose; a timeout of 0
     * becomes -1 and other values pass unchanged. Errors surface as BiometricDriverError, so a
     * normal return is always true.
     */
    @Override
    public boolean capture(int mode, int timeout) throws BiometricDriverError {

        // Asks JNA to turn memory faults in native code into Java errors instead of crashing the
        // VM, on platforms where JNA supports this.
        Native.setProtected(true);

        int handle;

        // Init writes the module handle into this reference; every later native call in this
        // method takes that handle as its first argument.
        IntByReference bioModuleHandle = new IntByReference();
        NBioBSP.INSTANCE.NBioAPI_Init(bioModuleHandle);
        handle = bioModuleHandle.getValue();
        // Example: capture(1, 0) passes -1 to NBioAPI_Capture, while capture(1, 5000) passes 5000
        // as given.
        if (timeout == 0) {
            timeout = -1;
        }
        // Terminate must run once Init has been called, so everything after Init sits inside this
        // try.
        try {
            // AUTO_DETECT is the short 0x00FF; widening to int and casting back to short keeps
            // 255, the id later given to CloseDevice.
            int deviceID = NBioBSP.NBioAPI_DEVICE_ID_AUTO_DETECT;
            int ret = NBioBSP.INSTANCE.NBioAPI_OpenDevice(handle, (short) deviceID);
            if (ret != NBioBSP.NBioAPIERROR_NONE) {
                throw new BiometricDriverError(a.a(""));
            }
            // Closes the device on every path once it was opened, including when capture or
            // conversion throws.
            try {
                // Starts at 0 so the finally block can pass a value to FreeFIRHandle even when
                // NBioAPI_Capture fails before a handle is read.
                int firHandle = 0;
                // Only CaptureCallBackInfo is filled in; the other fields keep their Java defaults
                // when JNA copies the structure to native memory for the call.
                NBioBSP.NBioAPI_WINDOW_OPTION option = new NBioBSP.NBioAPI_WINDOW_OPTION();
                try {

                    IntByReference pFirhandle = new IntByReference();
                    NBioBSP.NBioAPI_CALLBACK_INFO_0 captureCBi = new NBioBSP.NBioAPI_CALLBACK_INFO_0();
                    captureCBi.UserCallBackParam = null;
                    captureCBi.CallBackType = 0;
                    // Invoked from native code through the window option given to NBioAPI_Capture;
                    // it answers 0 to the capture window.
                    captureCBi.CallBackFunction = new NBioBSP.NBioAPI_WINDOW_CALLBACK_0() {
                        @Override
                        public int callback(NBioBSP.NBioAPI_WINDOW_CALLBACK_PARAM_0 result, Pointer pUserParam) {

                            lastFIRImage = result.lpImageBuf;

                            return 0;
                        }

                    };
                    option.CaptureCallBackInfo = captureCBi;
                    // Example: mode 1 gives NBioAPI_FIR_PURPOSE_ENROLL (0x0003); mode 2, as the
                    // test uses, stays NBioAPI_FIR_PURPOSE_AUDIT (0x0006).
                    short bspPurpose = NBioBSP.NBioAPI_FIR_PURPOSE_AUDIT;
                    if (mode == 1) {
                        bspPurpose = NBioBSP.NBioAPI_FIR_PURPOSE_ENROLL;
                    }
                    IntByReference payloadLen = new IntByReference();
                    // Any status other than NBioAPIERROR_NONE aborts with the code in the message;
                    // int concatenation prints decimal, so NBioAPIERROR_CAPTURE_TIMEOUT, 0x200 +
                    // 3, would show as 515.
                    if ((ret = NBioBSP.INSTANCE.NBioAPI_Capture(handle, bspPurpose, pFirhandle, timeout, payloadLen, option)) != NBioBSP.NBioAPIERROR_NONE) {
                        throw new BiometricDriverError(a.a("") + ret + a.a(""));
                    }
                    // From here the finally block frees the handle the library returned instead of
                    // 0.
                    firHandle = pFirhandle.getValue();
                    NBioBSP.NBioAPI_FIR_TEXTENCODE textFIR = new NBioBSP.NBioAPI_FIR_TEXTENCODE();

                    // JNA copies the native structure back into textFIR after the call, which is
                    // why TextFIR can be read next; IsBase64 is false.
                    ret = NBioBSP.INSTANCE.NBioAPI_GetTextFIRFromHandle(handle, firHandle, textFIR, false);
                    lastFIRText = textFIR.TextFIR;
                } finally {
                    // Runs on every path after the capture attempt, with 0 when no handle was
                    // obtained.
                    NBioBSP.INSTANCE.NBioAPI_FreeFIRHandle(handle, firHandle);
                }
            } finally {
                // Closes the same id that was opened; a nonzero status here throws even when the
                // capture itself succeeded.
                ret = NBioBSP.INSTANCE.NBioAPI_CloseDevice(handle, (short) deviceID);
                if (ret != NBioBSP.NBioAPIERROR_NONE) {
                    throw new BiometricDriverError(a.a(""));
                }
            }
        } finally {
            // Last release, undoing Init; it runs even when opening the device failed.
            NBioBSP.INSTANCE.NBioAPI_Terminate(handle);
        }
        return true;
    }

    /**
     * JNA maps each method below to the native function of the same name; an int result is a
     * status code, which capture compares with NBioAPIERROR_NONE where it checks one.
     */
    private interface NBioBSP extends Library {

        /**
         * The library is loaded when INSTANCE is first accessed, under one of two names chosen by
         * Platform.isWindows(); a failed load is thrown from that first access.
         */
        NBioBSP INSTANCE = (NBioBSP) Native.loadLibrary((Platform.isWindows() ? a.a("") : a.a("")),
                NBioBSP.class);
        /**
         * Status codes are grouped by base: general 0x0, device 0x100, UI 0x200, search 0x300,
         * each being base plus an offset, so NBioAPIERROR_DEVICE_ALREADY_OPENED is 0x100 + 3 =
         * 259. The char casts widen to plain ints, and the window-style values are single bits.
         */
        final static int NBioAPI_FALSE = 0, NBioAPIERROR_INIT_MAXCANDIDATE = 0x301, NBioAPI_TRUE = 1, NBioAPI_MAX_DEVICE = 254, NBioAPIERROR_NONE = 0x0, NBioAPIERROR_BASE_GENERAL = 0x0,
                NBioAPIERROR_INVALID_HANDLE = NBioAPIERROR_BASE_GENERAL + 1, NBioAPIERROR_INVALID_POINTER = NBioAPIERROR_BASE_GENERAL + 2, NBioAPIERROR_INVALID_TYPE = NBioAPIERROR_BASE_GENERAL + 3,
                NBioAPIERROR_FUNCTION_FAIL = NBioAPIERROR_BASE_GENERAL + 4, NBioAPIERROR_STRUCTTYPE_NOT_MATCHED = NBioAPIERROR_BASE_GENERAL + 5, NBioAPIERROR_ALREADY_PROCESSED = NBioAPIERROR_BASE_GENERAL + 6,
                NBioAPIERROR_EXTRACTION_OPEN_FAIL = NBioAPIERROR_BASE_GENERAL + 7, NBioAPIERROR_VERIFICATION_OPEN_FAIL = NBioAPIERROR_BASE_GENERAL + 8, NBioAPIERROR_DATA_PROCESS_FAIL = NBioAPIERROR_BASE_GENERAL
                        + 9, NBioAPIERROR_MUST_BE_PROCESSED_DATA = NBioAPIERROR_BASE_GENERAL + 10, NBioAPIERROR_INTERNAL_CHECKSUM_FAIL = NBioAPIERROR_BASE_GENERAL + 11, NBioAPIERROR_ENCRYPTED_DATA_ERROR = NBioAPIERROR_BASE_GENERAL
                        + 12,

                        NBioAPIERROR_BASE_DEVICE = 0x100, NBioAPIERROR_DEVICE_OPEN_FAIL = NBioAPIERROR_BASE_DEVICE + 0, NBioAPIERROR_INVALID_DEVICE_ID = NBioAPIERROR_BASE_DEVICE + 1, NBioAPIERROR_WRONG_DEVICE_ID = NBioAPIERROR_BASE_DEVICE
                        + 2, NBioAPIERROR_DEVICE_ALREADY_OPENED = NBioAPIERROR_BASE_DEVICE + 3, NBioAPIERROR_DEVICE_NOT_OPENED = NBioAPIERROR_BASE_DEVICE + 4, NBioAPIERROR_DEVICE_BRIGHTNESS = NBioAPIERROR_BASE_DEVICE + 5,
                        NBioAPIERROR_DEVICE_CONTRAST = NBioAPIERROR_BASE_DEVICE + 6, NBioAPIERROR_DEVICE_GAIN = NBioAPIERROR_BASE_DEVICE + 7,

                        NBioAPIERROR_BASE_UI = 0x200, NBioAPIERROR_USER_CANCEL = NBioAPIERROR_BASE_UI + 1, NBioAPIERROR_USER_BACK = NBioAPIERROR_BASE_UI + 2, NBioAPIERROR_CAPTURE_TIMEOUT = NBioAPIERROR_BASE_UI + 3,

                        NBioAPIERROR_BASE_NSEARCH = 0x300, NBioAPIERROR_NSEARCH_OPEN_FAIL = NBioAPIERROR_BASE_NSEARCH + 2, NBioAPIERROR_NSEARCH_MEM_OVERFLOW = NBioAPIERROR_BASE_NSEARCH + 4, NBioAPIERROR_NSEARCH_INIT_FAIL
                        = NBioAPIERROR_BASE_NSEARCH + 3, NBioAPIERROR_NSEARCH_LOAD_DB = NBioAPIERROR_BASE_NSEARCH + 6, NBioAPIERROR_NSEARCH_INVALD_TEMPLATE = NBioAPIERROR_BASE_NSEARCH + 7, NBioAPIERROR_NSEARCH_SAVE_DB
                        = NBioAPIERROR_BASE_NSEARCH + 5, NBioAPIERROR_NSEARCH_OVER_LIMIT = NBioAPIERROR_BASE_NSEARCH + 8, NBioAPIERROR_NSEARCH_IDENTIFY_FAIL = NBioAPIERROR_BASE_NSEARCH + 9, NBioAPIERROR_NSEARCH_LICENSE_LOAD
                        = NBioAPIERROR_BASE_NSEARCH + 10, NBioAPIERROR_NSEARCH_LICENSE_KEY = NBioAPIERROR_BASE_NSEARCH + 11, NBioAPIERROR_NSEARCH_LICENSE_EXPIRED = NBioAPIERROR_BASE_NSEARCH + 12,
                        NBioAPIERROR_NSEARCH_DUPLICATED_ID = NBioAPIERROR_BASE_NSEARCH + 13,

                        NBioAPI_DEVICE_NAME_FDU01 = 0x02, NBioAPI_DEVICE_NAME_FDP02 = 0x01, NBioAPI_FIR_SECURITY_LEVEL_LOWEST = (char) 1, NBioAPI_FIR_SECURITY_LEVEL_LOW = (char) 3, NBioAPI_FIR_SECURITY_LEVEL_LOWER = (char) 2,
                        NBioAPI_FIR_SECURITY_LEVEL_BELOW_NORMAL = (char) 4, NBioAPI_FIR_SECURITY_LEVEL_NORMAL = (char) 5, NBioAPI_FIR_SECURITY_LEVEL_ABOVE_NORMAL = (char) 6, NBioAPI_FIR_SECURITY_LEVEL_HIGH = (char) 7,
                        NBioAPI_FIR_SECURITY_LEVEL_HIGHER = (char) 8, NBioAPI_FIR_SECURITY_LEVEL_HIGHEST = (char) 9,

                        NBioAPIERROR_INIT_MAXFINGER = 100, NBioAPIERROR_INIT_SAMPLESPERFINGER = 101, NBioAPIERROR_INIT_ENROLLQUALITY = 102,
                        NBioAPIERROR_INIT_VERIFYQUALITY = 103, NBioAPIERROR_INIT_IDENTIFYQUALITY = 104, NBioAPIERROR_INIT_SECURITYLEVEL = 105,

                        NBioAPI_WINDOW_STYLE_TOPMOST = 0x00020000, NBioAPI_WINDOW_STYLE_NO_FPIMG = 0x00010000, NBioAPI_WINDOW_STYLE_NO_WELCOME = 0x00040000, NBioAPI_WINDOW_STYLE_NO_TOPMOST = 0x00080000;

        /**
         * Declared short because device ids and FIR purposes travel as short arguments to
         * OpenDevice, CloseDevice and NBioAPI_Capture.
         */
        final static short NBioAPI_DEVICE_ID_FSC01_0 = (short) 0x0005, NBioAPI_DEVICE_ID_FDU11_0 = (short) 0x0004, NBioAPI_DEVICE_ID_OSU02_0 = (short) 0x0003, NBioAPI_DEVICE_ID_FDU01_0 = (short) 0x0002, NBioAPI_DEVICE_ID_FDP02_0 = (short) 0x0001, NBioAPI_DEVICE_ID_NONE = (short) 0x0000,
                        NBioAPI_DEVICE_ID_AUTO_DETECT = (short) 0x00FF,

                        NBioAPI_WINDOW_STYLE_POPUP = (short) 0x0000, NBioAPI_WINDOW_STYLE_INVISIBLE = (short) 0x0001, NBioAPI_WINDOW_STYLE_CONTINUOUS = (short) 0x0002,

                        NBioAPI_FIR_PURPOSE_VERIFY = (short) 0x0001, NBioAPI_FIR_PURPOSE_IDENTIFY = (short) 0x0002, NBioAPI_FIR_PURPOSE_ENROLL = (short) 0x0003, NBioAPI_FIR_PURPOSE_AUDIT = (short) 0x0006,
                        NBioAPI_FIR_PURPOSE_ENROLL_FOR_VERIFICATION_ONLY = (short) 0x0004, NBioAPI_FIR_PURPOSE_ENROLL_FOR_IDENTIFICATION_ONLY = (short) 0x0005, NBioAPI_FIR_PURPOSE_UPDATE = (short) 0x0007;

        final static byte NBioAPI_FIR_FORM_HANDLE = (byte) 0x0002, NBioAPI_FIR_FORM_FULLFIR = (byte) 0x0003, NBioAPI_FIR_FORM_TEXTENCODE = (byte) 0x0004;

        public static class NBioAPI_AUDIT_DATA extends Structure {
            public int Length;
            public byte FingerID;
            public NBioAPI_IMAGE_DATA[] Image = new NBioAPI_IMAGE_DATA[1];
        }

        public static class InputFirUnion extends Union {
            public Pointer FIR;
            public NBioAPI_FIR_TEXTENCODE TextFIR;
            public Integer FIRinBSP;
        }

        public static class NBioAPI_WINDOW_OPTION extends Structure {
            public int Length;
            public int WindowStyle;
            public int ParentWnd;
            public int FingerWnd;
            public NBioAPI_CALLBACK_INFO_1 FinishCallBackInfo;
            public NBioAPI_CALLBACK_INFO_0 CaptureCallBackInfo;
            public String CaptionMsg;
            public String CancelMsg;
            public NBioAPI_WINDOW_OPTION_2 Option2;
        }

        public static class NBioAPI_WINDOW_CALLBACK_PARAM_0 extends Structure {
            public String lpImageBuf;
            public Pointer lpReserved;
            public int dwQuality;
        }

        public static class NBioAPI_INPUT_FIR extends Structure {
            public IntByReference InputFir;
            public byte Form;
        }

        public static class NBioAPI_IMAGE_DATA extends Structure {
            public int Length;
            public String Data;
        }

        /**
         * Out structure filled by NBioAPI_GetTextFIRFromHandle; capture keeps only TextFIR.
         */
        public static class NBioAPI_FIR_TEXTENCODE extends Structure {
            public String TextFIR;
            public boolean IsWideChar;
        }

        public static class NBioAPI_CALLBACK_INFO_1 extends Structure {
            public int CallBackType;
            public Pointer UserCallBackParam;
            public NBioAPI_WINDOW_CALLBACK_1 CallBackFunction;
        }

        /**
         * Carries the capture callback; the _1 variant above has the same layout and is the type
         * of FinishCallBackInfo.
         */
        public static class NBioAPI_CALLBACK_INFO_0 extends Structure {
            public int CallBackType;
            public Pointer UserCallBackParam;
            public NBioAPI_WINDOW_CALLBACK_0 CallBackFunction;
        }

        public static class NBioAPI_FIR_PAYLOAD extends Structure {
            public int Length;
            public String Data;
        }

        public static class NBioAPI_WINDOW_CALLBACK_PARAM_1 extends Structure {
            public int dwResult;
            public Pointer lpReserved;
        }

        public static class NBioAPI_EXPORT_AUDIT_DATA extends Structure {
            public int Reserved2;
            public byte FingerNum;
            public byte SamplesPerFinger;
            public int Length;
            public int ImageWidth;
            public int ImageHeight;
            public NBioAPI_AUDIT_DATA[] AuditData = new NBioAPI_AUDIT_DATA[1];
        }

        /**
         * Fixed-size arrays sit inline in JNA structures, so the lengths 3, 3, 10 and 4 fix this
         * structure's native size.
         */
        public static class NBioAPI_WINDOW_OPTION_2 extends Structure {
            public char[] FPForeColor = new char[3];
            public char[] FPBackColor = new char[3];
            public char[] DisableFingerForEnroll = new char[10];
            public Pointer Reserved2;
            public int[] Reserved1 = new int[4];
        }

        /**
         * StdCallCallback makes JNA invoke the Java callback with the stdcall convention on
         * Windows; capture's anonymous class implements it.
         */
        interface NBioAPI_WINDOW_CALLBACK_0 extends StdCallLibrary.StdCallCallback {
            /**
             *
             * @param result
             *            callback function parameter
             * @param pUserParam
             *            user parameter
             *
             * @return value handed back to the capture window
             */
            public int callback(NBioAPI_WINDOW_CALLBACK_PARAM_0 result, Pointer pUserParam);
        }

        interface NBioAPI_WINDOW_CALLBACK_1 extends StdCallLibrary.StdCallCallback {
            /**
             *
             * @param result
             *            callback function parameter
             * @param pUserParam
             *            user parameter
             * @return value handed back to the capture window
             */
            public short callback(NBioAPI_WINDOW_CALLBACK_PARAM_1 result, Pointer pUserParam);
        }

        public int NBioAPI_FreeFIRHandle(int bspHandle, int fir);

        public int NBioAPI_Terminate(int bspHandle);

        public int NBioAPI_GetTextFIRFromHandle(int bspHandle, int FIRHandle, NBioAPI_FIR_TEXTENCODE textFIR, boolean IsBase64);

        public int NBioAPI_NBioBSPToImage(int bspHandle, NBioAPI_INPUT_FIR inputFir, NBioAPI_EXPORT_AUDIT_DATA audit);

        /**
         * Writes the new module handle into bspHandle; capture reads it with getValue().
         */
        public int NBioAPI_Init(IntByReference bspHandle);

        /**
         * FIR receives the captured FIR handle and pdwFIRSize a size, both as out values; Timeout
         * arrives from capture after the 0 to -1 mapping.
         */
        public int NBioAPI_Capture(int bspHandle, short FIRPurpose, IntByReference FIR, int Timeout, IntByReference pdwFIRSize, NBioAPI_WINDOW_OPTION WindowOption);

        public int NBioAPI_CloseDevice(int bspHandle, short DeviceID);

        public int NBioAPI_OpenDevice(int bspHandle, short DeviceID);

        public int NBioAPI_Enroll(int bspHandle, IntByReference StoredTemplate, IntByReference AuditData, NBioAPI_FIR_PAYLOAD Payload, int Timeout, IntByReference NewFIRHandle,
                                  NBioAPI_WINDOW_OPTION WindowOption);

    }
}
