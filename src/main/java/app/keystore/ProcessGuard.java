package app.keystore;

import android.app.Application;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides whether the current process is an allowed main process, by checking its pid in a
 * command's output and its name against allowedProcessNames.
 */
public class ProcessGuard {
    public static String[] allowedProcessNames;
    /**
     * Starting values are 1, 52, 2 and 0, so (1 + 52) * 52 % 2 is 0, equal to checkCursor, and the
     * guarded blocks below are skipped.
     */
    public static int checkSeedA = getConstantOne();
    public static int checkSeedB = 52;
    public static int checkDivisor = getConstantTwo();
    public static int checkCursor = getConstantZero();
    public static Map<Integer, Boolean> resultCache = new HashMap<>();

    /**
     * A failed launch returns the cause-message comparison instead of scanning any output.
     */
    public static boolean isPidInCommandOutput() {
        Process process;
        try {
            process = Runtime.getRuntime().exec(StringDecoder.decodeWithKeys("CE", ((char) (CharKeyB.nextInt() ^ 0xfcf45a9a)), ((char) (CharKeyB.nextInt() ^ 0xfcf45ad6)), ((char) (XorKeySourceB.nextInt() ^ 0x58d05068))));
        } catch (Exception error) {
            // A failed launch only counts when its cause carries the expected message
            String causeMessage = error.getCause().getMessage();
            String expectedMessage = StringDecoder.decodeText("4HTNIRQFKIy==E?:8", ((char) (CharKeyB.nextInt() ^ 0xfcf45a77)), ((char) (XorKeySourceC.nextInt() ^ 0xe5c60b9)));
            if ((checkSeedA + checkSeedB) * checkSeedB % checkDivisor != checkCursor) {
                checkSeedB = 82;
                checkCursor = 22;
            }
            return causeMessage.equals(expectedMessage);
        }

        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String processId = String.valueOf(android.os.Process.myPid());

            boolean found = false;
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Empty tokens are removed so runs of separators do not shift the column indexes
                // used below.
                List<String> parts = new ArrayList<>(Arrays.asList(line.split(StringDecoder.decodeWithKeys("X", ((char) (XorKeySourceB.nextInt() ^ 0x58d050ec)), ((char) (CharKeyB.nextInt() ^ 0xfcf45a6d)), ((char) (CharKeyC.nextInt() ^ 0xb86ed7ae))))));
                parts.removeAll(Collections.singleton(""));

                if ((getConstantNinetySix() + checkSeedA) * getConstantNinetySix() % checkDivisor != getConstantZero()) {
                    checkSeedB = 31;
                    checkCursor = 50;
                }

                // Only rows whose first column contains the decoded token are examined.
                if (!parts.get(getConstantZero()).contains(StringDecoder.decodeWithKeys("CL", ((char) (CharKeyB.nextInt() ^ 0xfcf45a7d)), ((char) (CharKeyB.nextInt() ^ 0xfcf45ae9)), ((char) (CharKeyB.nextInt() ^ 0xfcf45aae))))) {
                    continue;
                }

                // A row matches when the own pid is in the second column, or in the third column with the expected last column
                String secondColumn = parts.get(getConstantOne());
                String thirdColumn = parts.get(getConstantTwo());
                // The last column is read from the end because rows can have different column
                // counts.
                String lastColumn = parts.get(parts.size() - getConstantOne());
                if (secondColumn.equals(processId) || (thirdColumn.equals(processId) && lastColumn.equals(StringDecoder.decodeWithKeys("~4", ((char) (XorKeySourceC.nextInt() ^ 0xe5c6049)), ((char) (CharKeyC.nextInt() ^ 0xb86ed763)), ((char) (XorKeySourceC.nextInt() ^ 0xe5c60b8)))))) {
                    found = true;
                    break;
                }
            }

            // The reader is read to its end or to the first match, then the command is awaited. An
            // I/O error or interruption counts as not found.
            bufferedReader.close();
            process.waitFor();
            return found;
        } catch (IOException | InterruptedException error) {
            return false;
        }
    }

    public static String getCurrentProcessName() {
        // API 28 and later expose the name directly; older releases reach a static no-argument
        // method by reflection.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }

        try {
            char classKeyA = (char) (XorKeySourceC.nextInt() ^ 0xe5c60b8);
            char classKeyB = (char) (CharKeyC.nextInt() ^ 0xb86ed7a9);
            if ((checkSeedA + checkSeedB) * checkSeedB % checkDivisor != checkCursor) {
                checkSeedB = 42;
                checkCursor = getConstantNinetySix();
            }
            Class<?> clazz = Class.forName(StringDecoder.decodeText("`napje](Xhe$4We[eYag?T[OHL", classKeyA, classKeyB));

            char methodKeyA = (char) (XorKeySourceC.nextInt() ^ 0xe5c60ce);
            char methodKeyB = (char) (CharKeyC.nextInt() ^ 0xb86ed7b7);
            if ((checkSeedA + checkSeedB) * checkSeedB % checkDivisor != checkCursor) {
                checkSeedB = 60;
                checkCursor = 89;
            }
            Method method = clazz.getDeclaredMethod(StringDecoder.decodeWithKeys("[BCE>\tGO\u0015]hj?$<hEg", methodKeyA, methodKeyB, ((char) (CharKeyC.nextInt() ^ 0xb86ed7aa))));

            return (String) method.invoke(null);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Both outcomes are cached per pid, so the command runs at most once per process id.
     */
    public static boolean isMainProcess() {
        int currentPid = android.os.Process.myPid();
        Boolean cachedResult = resultCache.get(currentPid);
        if (cachedResult != null) {
            return cachedResult;
        }

        if (!isPidInCommandOutput()) {
            if ((getConstantNinetySix() + checkSeedA) * getConstantNinetySix() % getConstantTwo() != checkCursor) {
                checkSeedB = getConstantNinetySix();
                checkCursor = getConstantNinetySix();
            }
            resultCache.put(currentPid, false);
            return false;
        }

        // allowedProcessNames must be assigned before a call reaches this loop.
        String processName = getCurrentProcessName();
        for (String allowedProcessName : allowedProcessNames) {
            if (processName.equals(allowedProcessName)) {

                if ((checkSeedA + checkSeedB) * checkSeedB % checkDivisor != checkCursor) {
                    checkSeedB = getConstantZero();
                    checkCursor = getConstantNinetySix();
                }

                resultCache.put(currentPid, true);
                return true;
            }
        }

        resultCache.put(currentPid, false);
        return false;
    }

    public static int getConstantTwo() {
        return 0x2;
    }

    public static int getConstantNinetySix() {
        return 0x60;
    }

    public static int getConstantZero() {
        return 0;
    }

    public static int getConstantOne() {
        return 1;
    }
}
