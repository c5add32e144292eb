/*
 * Builds the multipart/form-data body for one block upload, along with the MD5 token that goes
 * with it. buildBody writes the fields fileName, fileMD5, totalBlock and sequenceNo, then the
 * blockData file part and fileToken in that order, each opened by the shared boundary, and ends
 * with the closing delimiter. getTotalBlock supplies the block count used in both the body and the
 * token.
 */
package com.android.thinkive.framework.network.fileupload;

import com.android.thinkive.framework.util.EncryptUtil;

import java.io.ByteArrayOutputStream;

public class FileUploadUtil {

	/**
	 * 计算总块数
	 * @param fileLen   文件总长度
	 * @param blockSize 块大小
	 */
	public static long getTotalBlock(long fileLen,int blockSize){
		int multiple = blockSize;
		long totalBlock = fileLen / multiple;
		// Adds one block for any remainder: 2,097,152 bytes at 1,048,576 per block gives 2, one
		// more byte gives 3, and zero bytes gives 0.
		if(fileLen % multiple > 0){
			totalBlock++;
		}
		return totalBlock;
	}
	
	public static byte[] buildFileItem(String paramName,String fileName,byte[] fileBytes) throws Exception{
	    StringBuilder sb = new StringBuilder();
		sb.append("Content-Disposition: form-data; name=\"");
		sb.append(paramName);
		sb.append("\"; ");
		sb.append("filename=\"");
		sb.append(fileName);
		sb.append("\"");
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Part layout is a boundary line, Content-Disposition with filename, the octet-stream
		// Content-Type, a blank line, the raw bytes, then a CRLF before the next part.
		baos.write((BOUNDARY_PREFIX + BOUNDARY + CRLF).getBytes());
		baos.write(sb.toString().getBytes());
		baos.write(CRLF.getBytes());
		baos.write(FileUploadUtil.CONTENT_TYPE_STREAM.getBytes());
		baos.write(CRLF.getBytes());
		baos.write(CRLF.getBytes());
		baos.write(fileBytes);
		baos.write(CRLF.getBytes());
		
		byte[] dataBytes = baos.toByteArray();
		
		try {
			baos.close();
		} catch (Exception e2) {
		}
		
		return dataBytes;
	}
	
	/**
	 * Text part layout is a boundary line, a Content-Disposition header, a blank line, the value,
	 * then a CRLF; text is encoded with the platform default charset.
	 */
	public static byte[] buildFormItem(String paramName,String value){
		StringBuilder sb = new StringBuilder();
		sb.append(BOUNDARY_PREFIX);
		sb.append(BOUNDARY);
		sb.append(CRLF);
		sb.append("Content-Disposition: form-data; name=\"");
		sb.append(paramName);
		sb.append("\"");
		sb.append(CRLF);
		sb.append(CRLF);
		sb.append(value);
		sb.append(CRLF);
		
		byte[] dataBytes = sb.toString().getBytes();
		return dataBytes;
	}

	
	public static byte[] buildHttpUploadDataEnd(){
		// The closing delimiter is the boundary followed by two hyphens, which ends the multipart
		// body.
		String boundaryEndStr = BOUNDARY_PREFIX + BOUNDARY + HYPHENS + CRLF;
		byte[] dataBytes = boundaryEndStr.getBytes();
		return dataBytes;
	}
	
	public static byte[] buildBody(String fileName,String fileMD5,long totalBlock,int sequenceNo,byte[] blockData,String fileToken){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			// The caller signs these same field values in buildFileToken, so the values written
			// here must match the ones passed there.
			baos.write(FileUploadUtil.buildFormItem("fileName", fileName));
			baos.write(FileUploadUtil.buildFormItem("fileMD5", fileMD5));
			baos.write(FileUploadUtil.buildFormItem("totalBlock", totalBlock+""));
			baos.write(FileUploadUtil.buildFormItem("sequenceNo", sequenceNo+""));
			baos.write(FileUploadUtil.buildFileItem("blockData", fileName, blockData));
			baos.write(FileUploadUtil.buildFormItem("fileToken", fileToken));
			baos.write(FileUploadUtil.buildHttpUploadDataEnd());
		}catch(Exception e){
			
		}finally{
			baos.toByteArray();
			try {
				baos.close();
			} catch (Exception e) {}
		}
		
		byte[] body = baos.toByteArray();
		return body;
	}
	
	public static String buildFileToken(String fileName, String fileMD5, long totalBlock, int sequenceNo, byte[] blockData) throws Exception{
		String appKey = BigFileUploadService.mAppKey;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StringBuilder sb = new StringBuilder();	
		sb.append("appKey=");
		sb.append(appKey);
		sb.append("fileName=");
		sb.append(fileName);
		sb.append("fileMD5=");
		sb.append(fileMD5);
		sb.append("totalBlock=");
		sb.append(totalBlock);
		sb.append("sequenceNo=");
		sb.append(sequenceNo);
		
		sb.append("blockData=");
		
		// The key=value pairs are joined with no separators and followed by the raw block bytes
		// before hashing, so any change in field order or spelling changes the token.
		baos.write(sb.toString().getBytes());
		baos.write(blockData);
		
		byte[] fileTokenBytes = baos.toByteArray();
		
		try {
			baos.close();
		} catch (Exception e) {
		}
		
		String fileToken = EncryptUtil.encryptToMD5(fileTokenBytes);
		
		return fileToken;
	}

	/**
	 * Must equal the boundary in the Content-Type header set by
	 * BigFileUploadService.httpUploadFile.
	 */
	private final static String BOUNDARY 	  		 = "----WebKitFormBoundaryUFNaH6losNxu4xDq";//分隔线

	private final static String BOUNDARY_PREFIX  = "--";
	private final static String HYPHENS    		= "--";
	private final static String CRLF 		= "\r\n";
	private final static String CONTENT_TYPE_STREAM = "Content-Type: application/octet-stream";
}
