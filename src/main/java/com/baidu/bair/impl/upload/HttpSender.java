/*
 * Sends one crash report to a fixed HTTP endpoint as a single POST. A short JSON summary and the
 * report's full JSON are each prefixed with a 4-byte big-endian length and joined. The result is
 * wrapped by ReportBuilder.packPayload together with a header JSON of app and device parameters.
 * Any IOException is rethrown as SendException, so callers deal with one failure type.
 */
package com.baidu.bair.impl.upload;

import android.content.Context;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.impl.crash.BairConstants;
import com.baidu.bair.impl.crash.ReportField;
import com.baidu.bair.impl.logging.Logger;
import com.baidu.bair.impl.crash.report.ReportData2;
import com.baidu.bair.impl.util.HttpConnection;
import com.baidu.bair.impl.report.data.ReportBuilder;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p/>
 * Send report by http post
 */
public final class HttpSender implements ReportSender
{

    /**
     * 根据Http协议将数据发送到提供给Bair的服务器端
     * 
     * @throws SendException
     *             发送异常
     */
    @Override
    public void send( final Context context, final ReportData2 report ) throws SendException
    {
        try
        {
            URL reportUrl = new URL( "http://crash-report.example/" );

            Logger logger = BairConstants.logger;
            String tag = BairConstants.tag;
            new StringBuilder( "Connect to " ).append( reportUrl.toString() );

            HttpConnection connection = new HttpConnection();

            Map< String, String > headers = new TreeMap< String, String >();
            // Both timeouts are in milliseconds: 5 s to connect and 8 s to read.
            connection.connectTimeout = 5000;
            connection.readTimeout = 8000;
            headers.put( "Content-Encoding", "gzip" );

            connection.headers = headers;

            // 上传BAIR 数据
            byte[] bairData = report.json.toString().getBytes();

            // 上传app 数据
            StringBuilder sb = new StringBuilder();
            sb.append( "{\"REPORT_TYPE\":\"" ).append( report.getField( ReportField.REPORT_TYPE ) ).append( "\"" );
            // Only one hash goes into the summary. The ANR hash wins, and the exception hash is
            // used only when the ANR one is empty. getField must return non-null here, since
            // isEmpty is called on its result.
            if( !report.getField( ReportField.ANR_STACK_TRACE_HASH ).isEmpty() )
            {
                sb.append( ",\"ANR_STACK_TRACE_HASH\":\"" ).append( report.getField( ReportField.ANR_STACK_TRACE_HASH ) ).append( "\"" );
            }
            else if ( !report.getField( ReportField.EXCEPTION_STACK_TRACE_HASH ).isEmpty() )
            {
                sb.append( ",\"EXCEPTION_STACK_TRACE_HASH\":\"" ).append( report.getField( ReportField.EXCEPTION_STACK_TRACE_HASH ) ).append( "\"" );
            }

            sb.append( "}" );

            // Lengths count bytes in the platform default charset, not characters.
            byte[] desktopData = sb.toString().getBytes();

            // The layout is [4-byte summary length][summary][4-byte report length][report]. For a
            // 40-byte summary and a 1000-byte report, the array is 1048 bytes, the second length
            // sits at offset 44 and the report starts at 48.
            byte[] all = new byte[bairData.length + desktopData.length + 8];

            System.arraycopy( intToBytes( desktopData.length ), 0, all, 0, 4 );
            System.arraycopy( desktopData, 0, all, 4, desktopData.length );
            System.arraycopy( intToBytes( bairData.length ), 0, all, 4 + desktopData.length, 4 );
            System.arraycopy( bairData, 0, all, 4 + desktopData.length + 4, bairData.length );

            AppSoftInfo softInfo = new AppSoftInfo( "308", "1.0.0.2151", "zh-cn", "1" );
            ReportBuilder builder1 = new ReportBuilder( "5" );
            builder1.fillParams( context, softInfo, "crash tag" );

            byte[] jsondata = ReportBuilder.packPayload( builder1.toJsonString().getBytes(), all );

            connection.post( reportUrl, jsondata );
        }
        catch ( IOException e )
        {
            throw new SendException( "Error while sending report via Http", e );
        }
    }

    /**
     * Writes the value big-endian, so 258 (0x00000102) becomes {0, 0, 1, 2}; the casts keep only
     * the low eight bits of each shift.
     */
    private static byte[] intToBytes( final int length )
    {
        byte[] byte4 = new byte[4];
        byte4[3] = (byte) ( length & 0xFF );
        byte4[2] = (byte) ( ( length >> 8 ) & 0xFF );
        byte4[1] = (byte) ( ( length >> 16 ) & 0xFF );
        byte4[0] = (byte) ( length >>> 24 );
        return byte4;
    }
}
