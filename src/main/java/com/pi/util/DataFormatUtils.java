package com.pi.util;

import java.math.BigDecimal;

/**
 * Describe : 数据格式化工具
 */
public final class DataFormatUtils {

    /**
     * 通过源数据格式化计量单位, eg:1024B -> 1KB
     *
     * @param originalData 源数据: 单位B
     * @return 计量单位大小
     */
    public static String getFormatSize(long originalData) {
        // Divided as double, so fractions survive: 1536 B gives 1.5 and prints "1.50KB". Anything
        // below 1024, including negative input, gives "0K", with no "B".
        double kiloByte = originalData / 1024d;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // Only the TB branch builds its BigDecimal straight from the double.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
     * 通过源数据格式化计量单位, eg:1024B -> 1KB
     *
     * @param originalData 源数据: 单位B
     * @return 计量单位大小
     */
    public static String getFormatSize(double originalData) {
        // As in the long overload, fractions survive. For example, 1536.0 B gives 1.5 and
        // prints "1.50KB". Values below 1024 still give "0K".
        double kiloByte = originalData / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // new BigDecimal(double) keeps the exact binary value before it is rounded to 2 places.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }
}
